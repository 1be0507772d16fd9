// Stand-in for Google+ People (not served here): the people service of Plus, which finds no person.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Only these two; the real interface also declares loadVisible and loadConnected.
 */
public interface People {

    interface LoadPeopleResult extends Releasable, Result {
        PersonBuffer getPersonBuffer();
    }

    PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... personIds);

    Person getCurrentPerson(GoogleApiClient client);
}
