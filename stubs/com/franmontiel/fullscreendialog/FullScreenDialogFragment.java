package com.franmontiel.fullscreendialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the full-screen dialog library, which no registry serves here: a dialog that fills
 * the screen with one content fragment. Backing out asks the content to discard. Confirm and
 * discard close the dialog and tell its opener which, as the fragment result RESULT whose
 * CONFIRMED is true on confirm.
 */
public class FullScreenDialogFragment extends DialogFragment implements FullScreenDialogController {

    public static final String RESULT = "fullscreendialog";
    public static final String CONFIRMED = "confirmed";
    private static final String CONTENT = "content";

    public static FullScreenDialogFragment newInstance(Class<? extends Fragment> content) {
        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT, content.getName());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content goes into a bare FrameLayout with no toolbar. The library's dialog instead
        // shows a toolbar whose close and confirm buttons call the content's onDiscardClick and
        // onConfirmClick, whereas this stub never calls onConfirmClick.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(android.R.id.content);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (content() == null) {
            Fragment content = getChildFragmentManager().getFragmentFactory()
                    .instantiate(requireContext().getClassLoader(), requireArguments().getString(CONTENT));
            getChildFragmentManager().beginTransaction().add(android.R.id.content, content).commitNow();
        }
        content().onDialogCreated(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        content().onDiscardClick(this);
    }

    @Override
    public void confirm(Bundle result) {
        close(result, true);
    }

    @Override
    public void discard() {
        close(new Bundle(), false);
    }

    private void close(Bundle result, boolean confirmed) {
        result.putBoolean(CONFIRMED, confirmed);
        getParentFragmentManager().setFragmentResult(RESULT, result);
        dismiss();
    }

    private FullScreenDialogContent content() {
        return (FullScreenDialogContent) getChildFragmentManager().findFragmentById(android.R.id.content);
    }
}
