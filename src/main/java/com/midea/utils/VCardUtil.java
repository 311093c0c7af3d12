/*
 * Turns a person's contact fields into two forms. createVcardData packs them as extras of an
 * ACTION_INSERT intent on the contacts URI, and createVcard2DCode reads the same extras back out
 * of such an intent to build vCard 3.0 text. It then encodes that text as a QR code with ZXing and
 * paints the module matrix into an ARGB bitmap. The intent carries the data from one method to the
 * other, and the second expects the extra keys the first writes.
 */
package com.midea.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Business cards: the contact fields as an insert-contact intent, and that card as a vCard QR code.
 */
public class VCardUtil {

    /** An intent to add the contact, holding the card's fields; extra goes in the note. */
    public static Intent createVcardData(String name, String org, String title, String workPhone, String phone,
                                         String email, String extra) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, org);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
        // The work phone goes in the secondary phone slot and the mobile in the primary one;
        // createVcard2DCode depends on this pairing to label them WORK and CELL.
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, workPhone);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, extra);
        return intent;
    }

    /** The card as vCard 3.0 text in a black-on-white QR code of size x size pixels. */
    public static Bitmap createVcard2DCode(Context context, Intent vcardData, int size) throws WriterException {
        StringBuilder vcard = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        append(vcard, "FN", vcardData.getStringExtra(ContactsContract.Intents.Insert.NAME));
        append(vcard, "ORG", vcardData.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        append(vcard, "TITLE", vcardData.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        append(vcard, "TEL;TYPE=WORK", vcardData.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        append(vcard, "TEL;TYPE=CELL", vcardData.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        append(vcard, "EMAIL", vcardData.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        append(vcard, "NOTE", vcardData.getStringExtra(ContactsContract.Intents.Insert.NOTES));
        vcard.append("END:VCARD");

        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // UTF-8 lets non-ASCII names survive encoding, and a one-module quiet zone leaves more of
        // the size x size pixels to the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(vcard.toString(), BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are row-major: module (x, y) goes to y * width + x, e.g. x 3, y 2 in a
                // 100-wide matrix is index 203. Set modules become opaque black and the rest
                // opaque white.
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void append(StringBuilder vcard, String key, String value) {
        // Null or empty values add no line, so an absent field never appears as an empty property
        // such as "ORG:".
        if (!TextUtils.isEmpty(value)) {
            vcard.append(key).append(':').append(value).append('\n');
        }
    }
}
