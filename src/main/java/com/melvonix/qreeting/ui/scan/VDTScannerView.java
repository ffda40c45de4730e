/*
 * Extends the ZXing scanner view so that its viewfinder is a VDTViewFinder with a border stroke
 * width of 8. Both constructors pass straight to the library view, which calls
 * createViewFinderView to get the viewfinder.
 */
package com.melvonix.qreeting.ui.scan;

import android.content.Context;
import android.util.AttributeSet;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class VDTScannerView extends ZXingScannerView {

    private ViewFinderView mCustomViewFinder;

    public VDTScannerView(Context context) {
        super(context);
    }

    public VDTScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        mCustomViewFinder = new VDTViewFinder(context);
        mCustomViewFinder.setBorderStrokeWidth(8);
        return mCustomViewFinder;
    }
}
