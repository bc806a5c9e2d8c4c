/*
 * Serializable record of one competition: its name, its dates and times as display strings, its
 * pairs and its matches. ActivityCrear builds it and writes it with ObjectOutputStream. The
 * getters return the lists the object holds, so changes made through them change this Bracket.
 * setGroups swaps in a whole new match list. No getter exposes the name.
 */
package padel.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Una competición: su nombre, fechas y horas, sus parejas y sus partidos. Se guarda en un fichero
 * con su nombre.
 */
@SuppressWarnings("serial")
public class Bracket implements Serializable {

	private String name, startDate, endDate, startTime, endTime;
	private ArrayList<Pair> pairs;
	private ArrayList<Group> groups;

	public Bracket(String name, String startDate, String endDate, String startTime, String endTime,
			ArrayList<Pair> pairs, ArrayList<Group> groups) {
		this.name = name;
		this.startDate = startDate;
		this.endDate = endDate;
		this.startTime = startTime;
		this.endTime = endTime;
		this.pairs = pairs;
		this.groups = groups;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public ArrayList<Pair> getPairs() {
		return pairs;
	}

	public ArrayList<Group> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
	}
}
