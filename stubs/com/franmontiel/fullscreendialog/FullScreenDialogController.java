package com.franmontiel.fullscreendialog;

import android.os.Bundle;

/**
 * Stand-in for the full-screen dialog library, which no registry serves here: how the content
 * closes its dialog.
 */
public interface FullScreenDialogController {

    void confirm(Bundle result);

    void discard();
}
