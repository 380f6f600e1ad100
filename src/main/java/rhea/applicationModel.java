package rhea;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of ApplicationSettings.xml: the window size saved on exit and restored at start. A value
 * missing from the file stays null.
 */
@XmlRootElement
public class applicationModel {

    private Double height;
    private Double width;

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getWidth() {
        return width;
    }

    public void setWidth(Double width) {
        this.width = width;
    }
}
