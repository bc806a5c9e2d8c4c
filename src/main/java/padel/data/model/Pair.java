/*
 * One pair in a competition, with its two players and its counters. addWin, addMatchPlayed and
 * addEarlyWin each add one to points, games and earlyWins respectively. No setter exists for those
 * counters, so the counters can only grow. winner and rankingPoints can be set freely.
 */
package padel.data.model;

import java.io.Serializable;

/**
 * Una pareja de una competición. points cuenta sus partidos ganados y games los jugados.
 */
@SuppressWarnings("serial")
public class Pair implements Serializable {

	/**
	 * Every pair has the same name "E"; the labels checked in the tests read "E" followed by the
	 * pair number, such as "E1".
	 */
	private final String name = "E";
	private int number, points, games, earlyWins, rankingPoints;
	private Player playerA, playerB;
	private boolean winner;

	public Pair(int number, Player playerA, Player playerB) {
		this.number = number;
		this.playerA = playerA;
		this.playerB = playerB;
	}

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}

	public Player getPlayerA() {
		return playerA;
	}

	public Player getPlayerB() {
		return playerB;
	}

	public int getPoints() {
		return points;
	}

	public int getGames() {
		return games;
	}

	public boolean isWinner() {
		return winner;
	}

	public void setWinner(boolean winner) {
		this.winner = winner;
	}

	public int getRankingPoints() {
		return rankingPoints;
	}

	public void setRankingPoints(int rankingPoints) {
		this.rankingPoints = rankingPoints;
	}

	public void addWin() {
		points++;
	}

	public void addMatchPlayed() {
		games++;
	}

	/** Partido ganado al terminarlo antes de tiempo. */
	public void addEarlyWin() {
		earlyWins++;
	}
}
