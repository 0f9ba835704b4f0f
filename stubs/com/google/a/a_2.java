// Stand-in for ZXing's BarcodeFormat under its obfuscated name (not the real library); no constants, as nothing
// names a format (MipcaActivityCapture's formats stay null, so the scanner looks for all).
package com.google.a;

public enum a_2 {
}
