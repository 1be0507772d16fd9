// Stand-in for Google+ PersonBuffer (not served here): the people a load found; always none.
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Iterable, unlike the real DataBuffer-based buffer.
 */
public final class PersonBuffer {

    private final List<Person> people = new ArrayList<>();

    public int getCount() {
        return people.size();
    }

    public Person get(int position) {
        return people.get(position);
    }

    public void release() {
        people.clear();
    }
}
