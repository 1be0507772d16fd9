/*
 * A plain data holder for one exercise. It keeps separate name and description fields for the
 * plain, _en and _pt variants. Nothing here fills in, checks or picks between these fields.
 */
package com.fentaza.exercises.models;

/**
 * One exercise of the catalogue: its id, muscle group and the texts in each language.
 */
public class Ejercicio {

    private int id;
    private String muscle;
    private String name, description;
    private String name_en, description_en;
    private String name_pt, description_pt;

    /**
     * Accessors only: each setter stores its argument as given, with no null or range check.
     */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMuscle() { return muscle; }
    public void setMuscle(String muscle) { this.muscle = muscle; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getName_en() { return name_en; }
    public void setName_en(String name_en) { this.name_en = name_en; }
    public String getDescription_en() { return description_en; }
    public void setDescription_en(String description_en) { this.description_en = description_en; }
    public String getName_pt() { return name_pt; }
    public void setName_pt(String name_pt) { this.name_pt = name_pt; }
    public String getDescription_pt() { return description_pt; }
    public void setDescription_pt(String description_pt) { this.description_pt = description_pt; }
}
