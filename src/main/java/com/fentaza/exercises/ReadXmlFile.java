/*
 * Turns the pull parser's events for one routine file into Exercise objects appended to the
 * routine's list, in file order.
 */
package com.fentaza.exercises;

import com.fentaza.exercises.objects.Exercise;
import com.fentaza.exercises.objects.Routine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a routine asset "r<id>.xml": one element per exercise, in order,
 * {@code <exercise id="3" image="3" time="30" change="0" title="..." text="..."/>}, the time in
 * seconds.
 */
public class ReadXmlFile {

    public void readMoreDataRoutine(Routine routine, XmlPullParser parser) throws XmlPullParserException, IOException {
        // The list is emptied first, so reading the same routine twice leaves one copy of each
        // exercise.
        routine.getExercises().clear();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "exercise".equals(parser.getName())) {
                Exercise exercise = new Exercise();
                exercise.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
                exercise.setImagen(Integer.parseInt(parser.getAttributeValue(null, "image")));
                // Seconds become milliseconds, e.g. time="30" gives 30000; a missing id, image or
                // time attribute makes parseInt or parseLong throw NumberFormatException.
                exercise.setTiempo(Long.parseLong(parser.getAttributeValue(null, "time")) * 1000);
                // Only the value "1" marks a side change; "0" or a missing attribute means none.
                exercise.setChangeSide("1".equals(parser.getAttributeValue(null, "change")));
                exercise.setTitulo(parser.getAttributeValue(null, "title"));
                exercise.setTexto(parser.getAttributeValue(null, "text"));
                routine.getExercises().add(exercise);
            }
            event = parser.next();
        }
    }
}
