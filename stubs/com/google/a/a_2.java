// Stand-in for ZXing's BarcodeFormat under its obfuscated name (not the real library); the same constant names as
// com.google.zxing.BarcodeFormat (zxing core 3.5.4), so com.google.zxing.BarcodeFormat.valueOf(format.name()) converts.
package com.google.a;

public enum a_2 {
    AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, MAXICODE, PDF_417, QR_CODE,
    RSS_14, RSS_EXPANDED, UPC_A, UPC_E, UPC_EAN_EXTENSION
}
