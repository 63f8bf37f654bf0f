package se.talrimex.one.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Utils class for loading application fonts.
 */
public class FontUtils {

    public enum Font {

        REGULAR("fonts/Telenor.otf", "REGULAR"),
        LIGHT("fonts/TelenorLight.otf", "LIGHT"),
        BOLD("fonts/Telenor-Bold.otf", "BOLD");

        private String mPath;
        private String mName;

        private Font(String path, String name) {
            mPath = path;
            mName = name;
        }

        public String getPath() {
            return mPath;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * Load the given font.
     *
     * @param font Font.
     * @param assetManager AssetManager.
     * @return Loaded font.
     */
    public static Typeface loadFont(Font font, AssetManager assetManager) {
        return Typeface.createFromAsset(assetManager, font.getPath());
    }


}
