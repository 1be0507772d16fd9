/*
 * Shows the third intro page with the same shared layout as the other intro pages, filling in the
 * third image, title and message in onViewCreated. The content is set after inflation rather than
 * in onCreateView, so the lookups run on the fully inflated view.
 */
package com.peltarel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peltarel.R;

public class Intro3Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager adds
        // it.
        View view = inflater.inflate(R.layout.fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) view.findViewById(R.id.img)).setImageResource(R.drawable.img_inicial_03);
        ((TextView) view.findViewById(R.id.text1)).setText(getString(R.string.title_intro_3));
        ((TextView) view.findViewById(R.id.text2))
                .setText(getString(R.string.menssenge_intro_3));
    }

}
