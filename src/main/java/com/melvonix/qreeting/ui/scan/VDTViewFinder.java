package com.melvonix.qreeting.ui.scan;

import android.content.Context;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * The scanner's viewfinder; VDTScannerView sets its border width.
 */
public class VDTViewFinder extends ViewFinderView {

    public VDTViewFinder(Context context) {
        super(context);
    }
}
