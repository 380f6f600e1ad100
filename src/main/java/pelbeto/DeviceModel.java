/*
 * JAXB-bound holder for one device's name, friendly name and port name; each is written as an XML
 * element through its annotated getter and read back through the matching setter.
 */
package pelbeto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * <p>
 * here DeviceModel is POJO class.</p> This POJO class is used to store devices
 * information
 *
 *
 */
@XmlRootElement
public class DeviceModel {

    private String DeviceName;
    private String FrendlyName;
    private String portName;

    /**
     * No-argument constructor, which JAXB needs to create instances when reading XML.
     */
    public DeviceModel() {

    }

    @XmlElement
    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    @XmlElement
    public String getFrendlyName() {
        return FrendlyName;
    }

    public void setFrendlyName(String FrendlyName) {
        this.FrendlyName = FrendlyName;
    }

    @XmlElement
    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }

    /**
     * Sets only the device name; friendly name and port name stay null.
     */
    public DeviceModel(String DeviceName) {
        this.DeviceName = DeviceName;
    }
}
