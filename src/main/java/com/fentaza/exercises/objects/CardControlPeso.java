package com.fentaza.exercises.objects;

/**
 * The weight-control card of the home list.
 */
public class CardControlPeso {
}
