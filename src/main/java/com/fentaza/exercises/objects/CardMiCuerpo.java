package com.fentaza.exercises.objects;

/**
 * The my-body card of the home list.
 */
public class CardMiCuerpo {
}
