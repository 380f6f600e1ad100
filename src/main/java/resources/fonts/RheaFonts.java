package resources.fonts;

import javafx.scene.text.Font;

/**
 * Loads the fonts shipped beside this class so the views can name them in their styles.
 */
public class RheaFonts {

    public void LoadFonts() {
        Font.loadFont(RheaFonts.class.getResourceAsStream("DejaVuSans.ttf"), 12);
    }
}
