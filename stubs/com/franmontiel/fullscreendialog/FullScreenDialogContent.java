package com.franmontiel.fullscreendialog;

/**
 * Stand-in for the full-screen dialog library, which no registry serves here: what a fragment
 * shown in a FullScreenDialogFragment is told.
 */
public interface FullScreenDialogContent {

    void onDialogCreated(FullScreenDialogController dialogController);

    boolean onConfirmClick(FullScreenDialogController dialogController);

    boolean onDiscardClick(FullScreenDialogController dialogController);
}
