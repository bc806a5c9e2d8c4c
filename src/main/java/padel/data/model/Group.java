package padel.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Un partido entre dos parejas: sus sets, si está terminado o no jugado, y sus horas. Las horas
 * valen "-0" mientras no se han puesto.
 */
@SuppressWarnings("serial")
public class Group implements Serializable {

	private int number;
	private Pair pairA, pairB;
	private ArrayList<Set> sets = new ArrayList<Set>();
	private boolean finished, notPlayed;
	private String startTime = "-0", endTime = "-0";
	/** Marcado para borrar en la lista de partidos; no se guarda. */
	private transient boolean checked;

	public Group(int number, Pair pairA, Pair pairB) {
		this.number = number;
		this.pairA = pairA;
		this.pairB = pairB;
	}

	public int getNumber() {
		return number;
	}

	public Pair getPairA() {
		return pairA;
	}

	public Pair getPairB() {
		return pairB;
	}

	public ArrayList<Set> getSets() {
		return sets;
	}

	public Set getSet(int i) {
		return sets.get(i);
	}

	public void addSet(Set set) {
		sets.add(set);
	}

	/** Sets ganados por la pareja A. */
	public int getSetsA() {
		int count = 0;
		for (Set set : sets) if (set.getWinner().equals("A")) count++;
		return count;
	}

	/** Sets ganados por la pareja B. */
	public int getSetsB() {
		int count = 0;
		for (Set set : sets) if (set.getWinner().equals("B")) count++;
		return count;
	}

	/** La pareja con más sets ganados. */
	public Pair getWinner() {
		return getSetsA() > getSetsB() ? pairA : pairB;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isNotPlayed() {
		return notPlayed;
	}

	public void setNotPlayed(boolean notPlayed) {
		this.notPlayed = notPlayed;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
