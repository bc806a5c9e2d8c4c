package com.melvivia.utiles;

import java.util.Locale;

/**
 * Datos de los jugadores de tipo cadena que sirve para comparar, ordenar, obtener el apodo, nombre y apellido del jugador.
 *
 */
public class Player implements Comparable<Player>
{
    /**
     * Nothing here stores the constructor's alta and baja flags.
     */
    private String name,surname,nickname;
    

    public Player(String name,String nickname,String surname,boolean alta,boolean baja)
    {
        this.name = name;
        this.nickname = nickname;
        this.surname = surname;


    }

 
    /**Compara dos objetos Player devolviendo un entero indicando si el argumento es mayor o menor que el objeto que devuelve los datos.
     * 
     */
    public int compareTo(Player arg0) {

        // el nombre de este jugador no puede ser nulo
        if (name == null)  throw new IllegalArgumentException ();  
        // Case-insensitive order by name only, so "ana" sorts before "Bruno". It uses the device
        // locale, so results can differ between locales. A null name on arg0 throws
        // NullPointerException.
        return name.toLowerCase(Locale.getDefault()).compareTo(arg0.getName().toLowerCase(Locale.getDefault()));
    }
    /** Obtiene el apodo del jugador.
     *
     */
    public String getNickname() {
		return nickname;
	}
    /** Obtiene el nombre del jugador.
     *
     */
	public String getName() {
		return name;
	}
	/** Obtiene el apellido del jugador.
     *
     */
	public String getSurname() {
		return surname;
	}


}
