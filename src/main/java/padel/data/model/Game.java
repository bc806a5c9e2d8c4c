package padel.data.model;

import java.io.Serializable;

/**
 * Un juego de un set (número, puntos de cada pareja y la pelota que saca) o la entrada de un
 * jugador para una competición (su nombre, los puntos y partidos de su pareja, si ganó y los
 * puntos de ranking).
 */
@SuppressWarnings("serial")
public class Game implements Serializable {

	private int number, pointsA, pointsB;
	private String ball;
	private String competition;
	private int points, games, rankingPoints;
	private boolean winner;

	public Game(int number, int pointsA, int pointsB, String ball) {
		this.number = number;
		this.pointsA = pointsA;
		this.pointsB = pointsB;
		this.ball = ball;
	}

	public Game(String competition, int points, int games, boolean winner, int rankingPoints) {
		this.competition = competition;
		this.points = points;
		this.games = games;
		this.winner = winner;
		this.rankingPoints = rankingPoints;
	}

	public int getNumber() {
		return number;
	}

	public int getPointsA() {
		return pointsA;
	}

	public void setPointsA(int pointsA) {
		this.pointsA = pointsA;
	}

	public int getPointsB() {
		return pointsB;
	}

	public void setPointsB(int pointsB) {
		this.pointsB = pointsB;
	}

	public String getBall() {
		return ball;
	}

	public String getCompetition() {
		return competition;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getGames() {
		return games;
	}

	public void setGames(int games) {
		this.games = games;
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
}
