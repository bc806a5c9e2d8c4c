/*
 * Serializable wrapper around a player list; getPlayers hands out the list itself, so the edit
 * screen reorders and changes players in place before writing the whole bag.
 */
package com.melvivia.bagPlayers;

import padel.data.model.Player;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class PlayerBag implements Serializable {
	
	private ArrayList<Player> players;

	public PlayerBag(ArrayList<Player> jugadores) {
		super();
		this.players = jugadores;
	}

	public Player getPlayer(int x) {
		return players.get(x);
	}

	public ArrayList<Player> getPlayers() {
		return players;
	}
	
	public void addPlayer(Player jugador) {
		this.players.add(jugador);
	}



}
