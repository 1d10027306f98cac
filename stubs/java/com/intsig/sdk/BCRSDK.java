package com.intsig.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the business-card recognition SDK (com.intsig.sdk.BCRSDK), which is not served on a
 * public registry. No recognition engine can be had here: RecognizeCard reads what the card holds
 * from a plain text file beside the image (same name, ".txt"), one item a line as
 * "type=value", or "3.subType=value" for a phone (types as in ContactInfo). It calls back on the
 * caller's thread: onRecognize with the items (code 0, or -1 and no items when the file can't be
 * read); if that returns true, onReceivePrecisedResult with the same items; then, when the image is
 * asked for, onImageProcessed with the image path.
 */
public class BCRSDK {

    private static final BCRSDK INSTANCE = new BCRSDK();

    public interface ResultCallback {
        boolean onRecognize(int code, ContactInfo contactInfo);

        boolean onReceivePrecisedResult(int code, ContactInfo contactInfo);

        boolean onImageProcessed(int code, String imagePath);
    }

    public static BCRSDK getInstance() {
        return INSTANCE;
    }

    public void RecognizeCard(String imagePath, int[] languages, boolean precise, boolean processImage, ResultCallback callback) {
        ContactInfo info = new ContactInfo();
        int code = 0;
        try {
            for (String line : Files.readAllLines(new File(imagePath.replaceFirst("\\.[^./]*$", "") + ".txt").toPath(), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    info.items.add(item(line.substring(0, eq).trim(), line.substring(eq + 1).trim()));
                }
            }
        } catch (IOException | RuntimeException e) {
            info.items.clear();
            code = -1;
        }
        if (callback.onRecognize(code, info) && precise && code >= 0) {
            callback.onReceivePrecisedResult(code, info);
        }
        if (processImage && code >= 0) {
            callback.onImageProcessed(code, imagePath);
        }
    }

    private static ContactInfo.ContactItem item(String key, String value) {
        String[] type = key.split("\\.");
        switch (Integer.parseInt(type[0])) {
            case 1:
                return new ContactInfo.NameItem(value);
            case 2:
                return new ContactInfo.EmailItem(value);
            case 3:
                return new ContactInfo.PhoneItem(type.length > 1 ? Integer.parseInt(type[1]) : 0, value);
            case 4:
                return new ContactInfo.CompanyItem(value);
            case 5:
                return new ContactInfo.AddressItem(value);
            default:
                return new ContactInfo.ContactItem(Integer.parseInt(type[0]), value);
        }
    }
}
