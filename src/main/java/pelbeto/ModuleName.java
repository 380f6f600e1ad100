/*
 * Holds one I/O channel mapping as JavaFX properties that UI code can bind to or observe, while
 * the @XmlElement getter and setter pairs let JAXB write and read the same values in the
 * per-device XML file. Each instance has separate name properties for generic, GPI, ADC and relay
 * use. Alongside them it holds the serial, module name, child information, an ADC reading,
 * high/low and selection flags, and two CSS style strings. The property objects are created in
 * instance initializers, which run before either constructor body, so every property is non-null
 * whichever constructor is used.
 */
package pelbeto;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 *
 *
 * <p>
 * here ModuleName is POJO class.</p> This POJO class is used to store GPIO/GPO/ADC/Relay
 * data into .xml file
 */
public class ModuleName {

    /**
     * A plain String, not a property, so changing it fires no listeners.
     */
    private String childInformation;

    /**
     * These property objects are created once and never replaced; setters change the value inside
     * them, so bindings made to them stay valid after later updates.
     */
    private final SimpleBooleanProperty High;
    private final SimpleBooleanProperty Low;
    private final SimpleBooleanProperty Selected;

    private final StringProperty AdcName;
    private final StringProperty GpiName;
    private final StringProperty GpoName;
    private final StringProperty HighName;
    private final StringProperty ModuleName;
    private final StringProperty HighStyle;
    private final StringProperty IOIndex;
    private final StringProperty lowStyle;
    private final StringProperty Name;
    private final StringProperty ReadAdc;
    private final StringProperty RelayName;
    private final StringProperty Serial;
    private final StringProperty SNO;

    public final StringProperty IOIndexProperty() {
        return this.IOIndex;
    }

    @XmlElement
    public final String getIOIndex() {
        return IOIndexProperty().get();
    }

    public final void setIOIndex(String IOIndex) {
        IOIndexProperty().set(IOIndex);
    }

    public BooleanProperty selectedProperty() {
        return Selected;
    }

    public void setSelected(boolean Selected) {
        this.Selected.set(Selected);
    }

    public boolean isSelected() {
        return Selected.get();
    }

    {
        // Defaults are High false, Low true and Selected false. High and Low are separate
        // properties, so setting one leaves the other unchanged.
        this.High = new SimpleBooleanProperty(false);
        this.Low = new SimpleBooleanProperty(true);
        this.Selected = new SimpleBooleanProperty(false);
    }

    {
        this.AdcName = new SimpleStringProperty();
        this.GpiName = new SimpleStringProperty();
        this.GpoName = new SimpleStringProperty();
        this.ModuleName = new SimpleStringProperty();
        // HighName starts as "OFF". The two style strings are JavaFX CSS: both set the same
        // background colour and radius, and the low style also sets black text.
        this.HighName = new SimpleStringProperty("OFF");
        this.HighStyle = new SimpleStringProperty("-fx-background-color: #fc972c; -fx-background-radius: 4;");
        this.IOIndex = new SimpleStringProperty();
        this.lowStyle = new SimpleStringProperty("-fx-background-color: #fc972c; -fx-text-fill: black; -fx-background-radius: 4;");
        this.Name = new SimpleStringProperty();
        this.ReadAdc = new SimpleStringProperty();
        this.RelayName = new SimpleStringProperty();
        this.Serial = new SimpleStringProperty();
        this.SNO = new SimpleStringProperty();
    }

    @XmlTransient
    public final BooleanProperty getHighProperty() {
        return High;
    }

    public final boolean isHigh() {
        return High.get();
    }

    public final void setHigh(boolean b) {
        High.set(b);
    }

    public BooleanProperty getLowProperty() {
        return Low;
    }

    public boolean isLow() {
        return Low.get();
    }

    public void setLow(boolean b) {
        Low.set(b);
    }

    public StringProperty getHighStyleProperty() {
        return HighStyle;
    }

    /**
     * Despite the "is" prefix, this returns the current style text.
     */
    public String isHighStyle() {
        return HighStyle.get();
    }

    public void setHighStyle(String style) {
        HighStyle.set(style);
    }

    public StringProperty getLowStyleProperty() {
        return lowStyle;
    }

    public String isLowStyle() {
        return lowStyle.get();
    }

    public void setlowStyle(String style) {
        lowStyle.set(style);
    }

    /**
     * The serial is the key that the ModuleModel lookups and removals compare against, held as
     * decimal text.
     */
    @XmlElement
    public String getDeviceSerial() {
        return Serial.get();
    }

    public void setDeviceSerial(String serial) {
        Serial.set(serial);
    }

    public final StringProperty deviceSerialProperty() {
        return Serial;
    }

    /**
     * Written to XML like the property-backed fields, though it is stored as a plain String.
     */
    @XmlElement
    public String getChildInformation() {
        return childInformation;
    }

    public void setChildInformation(String childInformation) {
        this.childInformation = childInformation;
    }

    public final StringProperty nameProperty() {
        return this.Name;
    }

    @XmlElement
    public final String getName() {
        return nameProperty().get();
    }

    public final void setName(String name) {
        nameProperty().set(name);
    }

    public final StringProperty GpiNameProperty() {
        return this.GpiName;
    }

    @XmlElement
    public final String getGpiName() {
        return GpiNameProperty().get();
    }

    public final void setGpiName(String name) {
        GpiNameProperty().set(name);
    }

    public final StringProperty ModuleNameProperty() {
        return this.ModuleName;
    }

    @XmlElement
    public final String getModuleName() {
        return ModuleNameProperty().get();
    }

    public final void setModuleName(String name) {
        ModuleNameProperty().set(name);
    }

    public final StringProperty AdcNameProperty() {
        return this.AdcName;
    }

    @XmlElement
    public final String getAdcName() {
        return AdcNameProperty().get();
    }

    public final void setAdcName(String AdcName) {
        AdcNameProperty().set(AdcName);
    }

    public final StringProperty SNOProperty() {
        return this.SNO;
    }

    @XmlElement
    public final String getSNO() {
        return SNOProperty().get();
    }

    public final void setSNO(String SNO) {
        SNOProperty().set(SNO);
    }

    public final StringProperty RelayNameProperty() {
        return this.RelayName;
    }

    @XmlElement
    public final String getRelayName() {
        return RelayNameProperty().get();
    }

    public final void setRelayName(String RelayName) {
        RelayNameProperty().set(RelayName);
    }

    public final StringProperty ReadAdcProperty() {
        return this.ReadAdc;
    }

    @XmlElement
    public final String getReadAdc() {
        return ReadAdcProperty().get();
    }

    public final void setReadAdc(String ReadAdc) {
        ReadAdcProperty().set(ReadAdc);
    }

    public final StringProperty HighNameProperty() {
        return this.HighName;
    }

    @XmlElement
    public final String getHighName() {
        return HighNameProperty().get();
    }

    public final void setHighName(String HighName) {
        HighNameProperty().set(HighName);
    }

    /**
     * NoArg constructor
     */
    public ModuleName() {
    }

    /**
     * Class constructors
     *
     * @param DeviceName
     * @param Serial
     * @param referenceName
     * @param childInformation
     */
    public ModuleName(String DeviceName, String Serial, String referenceName, String childInformation) {
        // referenceName becomes the module name and Serial the serial text.
        this.ModuleNameProperty().set(referenceName);
        this.Serial.set(Serial);
        this.childInformation = childInformation;
        // DeviceName is copied into the generic, GPI, ADC and relay name properties, so one entry
        // answers each kind's name getter until one of them is changed. GpoName is not set here.
        this.nameProperty().set(DeviceName);
        this.GpiNameProperty().set(DeviceName);
        this.AdcNameProperty().set(DeviceName);
        this.RelayNameProperty().set(DeviceName);
    }
}
