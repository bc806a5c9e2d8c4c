package padel.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Un jugador de la bolsa o de una pareja. games guarda una entrada (Game) por cada competición
 * jugada, y las estadísticas son las sumas de esas entradas.
 */
@SuppressWarnings("serial")
public class Player implements Serializable {

	private Integer id;
	private String name, level, phone;
	private int age;
	private ArrayList<Game> games;

	public Player(int id, String name, String level, String phone, int age, ArrayList<Game> games) {
		this.id = id;
		this.name = name;
		this.level = level;
		this.phone = phone;
		this.age = age;
		this.games = games;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/** El nivel como número para ordenar; un nivel que no es un número vale 0. */
	public int getLevelValue() {
		try {
			return Integer.parseInt(level.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public ArrayList<Game> getGames() {
		return games;
	}

	/** Suma de los puntos de ranking de todas sus competiciones. */
	public int getClassification() {
		int sum = 0;
		for (Game game : games) sum += game.getRankingPoints();
		return sum;
	}

	/** Partidos jugados en todas sus competiciones. */
	public int getGamesPlayed() {
		int sum = 0;
		for (Game game : games) sum += game.getGames();
		return sum;
	}

	/** Partidos ganados en todas sus competiciones. */
	public int getGamesWon() {
		int sum = 0;
		for (Game game : games) sum += game.getPoints();
		return sum;
	}

	/** Competiciones ganadas. */
	public int getPacksWon() {
		int count = 0;
		for (Game game : games) if (game.isWinner()) count++;
		return count;
	}

	/** El ranking que muestran las listas: la suma de sus puntos. */
	public int getRanking() {
		return getGamesWon();
	}

	/** Posición de la entrada de esa competición, o -1 si no la tiene. */
	public int getGameIndex(String competition) {
		for (int i = 0; i < games.size(); i++)
			if (competition.equals(games.get(i).getCompetition())) return i;
		return -1;
	}

	/** La entrada de esa competición; se crea si el jugador aún no la tiene. */
	public Game getStats(String competition) {
		int i = getGameIndex(competition);
		if (i >= 0) return games.get(i);
		Game game = new Game(competition, 0, 0, false, 0);
		games.add(game);
		return game;
	}
}
