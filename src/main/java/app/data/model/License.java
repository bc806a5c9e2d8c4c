package app.data.model;

import java.io.Serializable;

/**
 * La licencia aceptada por el usuario. MainActivity la guarda en EULA.lic al aceptar el EULA.
 */
@SuppressWarnings("serial")
public class License implements Serializable {

	private boolean accepted;

	public License(boolean accepted) {
		this.accepted = accepted;
	}
}
