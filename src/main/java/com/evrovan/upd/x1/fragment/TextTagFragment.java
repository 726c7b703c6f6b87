package com.evrovan.upd.x1.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.imageprocess.TagItem;

/**
 * Entry of a text tag; the host activity (an OnTagFragmentInteractionListener) receives it.
 */
public class TextTagFragment extends Fragment implements View.OnClickListener {

    private EditText tagInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_input, container, false);
        tagInput = (EditText) view.findViewById(R.id.tag_input);
        view.findViewById(R.id.tag_ok).setOnClickListener(this);
        view.findViewById(R.id.tag_cancel).setOnClickListener(this);
        return view;
    }

    protected int getTagType() {
        return TagItem.TYPE_TEXT;
    }

    @Override
    public void onClick(View v) {
        OnTagFragmentInteractionListener listener = (OnTagFragmentInteractionListener) getActivity();
        if (v.getId() == R.id.tag_ok) {
            String tag = tagInput.getText().toString().trim();
            if (!TextUtils.isEmpty(tag)) {
                listener.onTagAdded(tag, getTagType());
            }
        } else {
            listener.onTagCancelled();
        }
    }
}
