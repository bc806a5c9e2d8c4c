package padel.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Un set: sus juegos y los juegos ganados por cada pareja. Un set de un partido no jugado no
 * tiene juegos y lo gana la pareja que se le da ("A" o "B").
 */
@SuppressWarnings("serial")
public class Set implements Serializable {

	private int number, gamesA, gamesB;
	private ArrayList<Game> games;
	private String winner;

	public Set(int number, ArrayList<Game> games) {
		this.number = number;
		this.games = games;
	}

	public Set(int number, String winner) {
		this(number, new ArrayList<Game>());
		this.winner = winner;
	}

	public int getNumber() {
		return number;
	}

	public ArrayList<Game> getGames() {
		return games;
	}

	public void addGame(Game game) {
		games.add(game);
	}

	public void winGameA() {
		gamesA++;
	}

	public void winGameB() {
		gamesB++;
	}

	public int getGamesA() {
		return gamesA;
	}

	public int getGamesB() {
		return gamesB;
	}

	public int getGameCount() {
		return games.size();
	}

	/**
	 * "A" o "B" según quién lleva más juegos; "" si van iguales o si el set se dejó a medias (su
	 * último juego es el que solo guarda el saque, "pelota1" o "pelota2").
	 */
	public String getWinner() {
		if (winner != null) return winner;
		String lastBall = games.isEmpty() ? "" : String.valueOf(games.get(games.size() - 1).getBall());
		if (lastBall.startsWith("pelota")) return "";
		return gamesA > gamesB ? "A" : gamesB > gamesA ? "B" : "";
	}
}
