/*
 * Stand-in for the barcode scanner library (me.dm7.barcodescanner), which no registry here
 * serves: the viewfinder type that ZXingScannerView lays over the camera preview.
 */
package me.dm7.barcodescanner.core;

public interface IViewFinder {
}
