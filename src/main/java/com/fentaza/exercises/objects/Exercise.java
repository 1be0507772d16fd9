/*
 * Serializable value the player reads for each step. Routine writes its whole list of these as one
 * Serializable, so every field here must stay serializable for a routine to pass through a Parcel.
 */
package com.fentaza.exercises.objects;

import com.fentaza.exercises.models.Ejercicio;

import java.io.Serializable;

/**
 * One exercise as the player shows it: title, text, the number of its "g" animation, whether it
 * changes side halfway, and its time in milliseconds when it is part of a routine.
 */
public class Exercise implements Serializable {

    private int id;
    private String titulo;
    private String texto;
    private int imagen;
    private boolean changeSide;
    private long tiempo;

    /**
     * No-arg form for callers that fill the fields through setters; every field starts at 0, null
     * or false.
     */
    public Exercise() {
    }

    /** A catalogue exercise; its animation is "g" + its id. */
    public Exercise(Ejercicio ejercicio, long tiempo) {
        // changeSide is not set here, so a catalogue exercise built this way keeps false.
        id = ejercicio.getId();
        titulo = ejercicio.getName();
        texto = ejercicio.getDescription();
        // The animation number is copied from the id, so the two are always equal for catalogue
        // exercises.
        imagen = ejercicio.getId();
        this.tiempo = tiempo;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getTexto() { return texto; }
    public void setTexto(String texto) { this.texto = texto; }
    public int getImagen() { return imagen; }
    public void setImagen(int imagen) { this.imagen = imagen; }
    public boolean getChangeSide() { return changeSide; }
    public void setChangeSide(boolean changeSide) { this.changeSide = changeSide; }
    public long getTiempo() { return tiempo; }
    public void setTiempo(long tiempo) { this.tiempo = tiempo; }
}
