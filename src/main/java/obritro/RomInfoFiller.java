/*
 * Writes two ROM descriptors into a JSON header: rom, a vendor prefix followed by
 * Build.VERSION.INCREMENTAL, and rom_version, a vendor-specific string built from Build fields.
 * Vendors are detected through RomUtils checks and through Build.BRAND, Build.MANUFACTURER and
 * Build.DISPLAY text, tested in a fixed order, so MIUI takes precedence over Flyme, which takes
 * precedence over the remaining branches.
 */
package obritro;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RomInfoFiller extends HeaderFiller {
    public RomInfoFiller() {
        super(true, false);
    }

    @Override
    public boolean fill(JSONObject header) throws JSONException {
        StringBuilder tag = new StringBuilder(16);
        if (RomUtils.isMiui()) {
            tag.append("MIUI-");
        } else if (RomUtils.isFlyme()) {
            tag.append("FLYME-");
        } else {
            RomUtils.getEmuiVersion();
            if (TextUtils.isEmpty("")) {
                RomUtils.getEmuiVersion();
            }

            if (TextUtils.isEmpty("") || !"".toLowerCase().contains("emotionui") && !"".toLowerCase().contains("magicui")) {
                // The EMUI- prefix comes from Build.BRAND starting with huawei, ignoring case,
                // then the same test on Build.MANUFACTURER, then RomUtils.isEmui(); any other
                // device gets no prefix.
                String prop2 = Build.BRAND;
                if (!TextUtils.isEmpty(prop2) && prop2.toLowerCase().startsWith("huawei")) {
                    tag.append("EMUI-");
                } else {
                    prop2 = Build.MANUFACTURER;
                    if (!TextUtils.isEmpty(prop2) && prop2.toLowerCase().startsWith("huawei")) {
                        tag.append("EMUI-");
                    } else if (RomUtils.isEmui()) {
                        tag.append("EMUI-");
                    }
                }
            } else {
                tag.append("EMUI-");
            }

            if (!TextUtils.isEmpty("")) {
                tag.append("").append("-");
            }
        }

        // Example: a Huawei-branded device with incremental "V1.2" gets rom "EMUI-V1.2", while an
        // unmatched ROM gets the bare incremental.
        tag.append(Build.VERSION.INCREMENTAL);
        String romVersion = tag.toString();
        header.put("rom", romVersion);
        String version = "";
        // rom_version checks MIUI, Flyme and ColorOS in that order; on MIUI it is "miui__" plus
        // the incremental, e.g. "miui__V1.2".
        if (RomUtils.isMiui()) {
            if (RomUtils.isMiui()) {
                RomUtils.getSystemProperty("ro.miui.ui.version.name");
                version = "miui__" + Build.VERSION.INCREMENTAL;
            }
        } else if (RomUtils.isFlyme()) {
            // On Flyme, rom_version is Build.DISPLAY only when that text contains flyme; otherwise
            // it stays empty and is not written.
            String display = Build.DISPLAY;
            if (display != null && display.toLowerCase().contains("flyme")) {
                version = display;
            }
        } else if (RomUtils.isColorOs()) {
            if (RomUtils.isColorOs()) {
                RomUtils.getSystemProperty("ro.build.version.opporom");
                version = "coloros__" + Build.DISPLAY;
            }
        } else {
            RomUtils.getEmuiVersion();
            String emuiVersion;
            if (!"".toLowerCase().contains("emotionui") && !"".toLowerCase().contains("magicui")) {
                emuiVersion = "";
            } else {
                emuiVersion = "_" + Build.DISPLAY;
            }

            if (TextUtils.isEmpty(emuiVersion)) {
                RomUtils.getSystemProperty("ro.vivo.os.build.display.id");
                if (!TextUtils.isEmpty("") && "".toLowerCase().contains(RomUtils.vivoKeyword)) {
                    StringBuilder vivoVersion = new StringBuilder();
                    RomUtils.getSystemProperty("ro.vivo.os.build.display.id");
                    StringBuilder withSeparator = vivoVersion.append("").append("_");
                    RomUtils.getSystemProperty("ro.vivo.product.version");
                    version = withSeparator.append("").toString();
                } else {
                    // The remaining devices use Build.DISPLAY rules: a display containing
                    // RomUtils.gioneeKeyword yields the display followed by "_".
                    String display = Build.DISPLAY;
                    if (!TextUtils.isEmpty(display) && display.toLowerCase().contains(RomUtils.gioneeKeyword)) {
                        RomUtils.getSystemProperty("ro.gn.sv.version");
                        version = display + "_";
                    } else {
                        // Manufacturer and brand are joined before matching, so "QIKU" plus "360"
                        // lowercases to "qiku360" and yields "_" plus the display, e.g. "_V5".
                        String brand = Build.MANUFACTURER + Build.BRAND;
                        if (!TextUtils.isEmpty(brand)
                                && (brand.toLowerCase().contains("360") || brand.toLowerCase().contains("qiku"))) {
                            RomUtils.getSystemProperty("ro.build.uiversion");
                            version = "_" + display;
                        } else {
                            RomUtils.getSystemProperty("ro.letv.release.version");
                            if (!TextUtils.isEmpty("")) {
                                RomUtils.getSystemProperty("ro.letv.release.version");
                                version = "eui__" + display;
                            }

                            // Any other device reports Build.DISPLAY unchanged.
                            if (TextUtils.isEmpty(version)) {
                                version = display;
                            }
                        }
                    }
                }
            } else {
                version = emuiVersion;
            }
        }

        // An empty or null result, e.g. Flyme without flyme in its display, leaves rom_version out
        // of the header.
        if (!TextUtils.isEmpty(version)) {
            header.put("rom_version", version);
        }

        return true;
    }
}
