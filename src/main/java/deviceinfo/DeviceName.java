package deviceinfo;

import javax.xml.bind.annotation.XmlElement;

/**
 * One stored mapping entry, bound to XML through JAXB. Element names follow the getter names, so
 * renaming a getter changes the saved XML.
 */
public class DeviceName {
    private String Serial;
    private String Name;
    private String FrendlyName;
    private String Port;
    private String UserID;
    private String UserName;
    private String Password;
    private int UniqueID;
    
    
    /**
     * JAXB needs this no-argument constructor to create entries when reading XML.
     */
    public DeviceName(){
    	
    }
    public DeviceName(String name, String serial, String frendlyName, String port, String userid, int uniqueid, String username, String password){
        this.Serial = serial;
        this.Name = name;
        this.FrendlyName = frendlyName;
        this.Port = port;
        this.UserID = userid;
        this.UniqueID = uniqueid;
        this.UserName = username;
        this.Password = password;
    }
    
    /**
     * @return the deviceSerial
     */
    @XmlElement
    public String getDeviceSerial() {
        return Serial;
    }
    /**
     * @param serial the deviceSerial to set
     */
    public void setDeviceSerial(String serial) {
        this.Serial = serial;
    }
    /**
     * @return the deviceName
     */
    @XmlElement
    public String getDeviceName() {
        return Name;
    }
    /**
     * @param DeviceName the deviceName to set
     */
    public void setDeviceName(String DeviceName) {
        this.Name = DeviceName;
    }
    
    /**
     * @return the frendlyName
     */
    @XmlElement
    public String getFrendlyName() {
        return FrendlyName;
    }
    /**
     * @param frendlyName the frendlyName to set
     */
    public void setFrendlyName(String frendlyName) {
        this.FrendlyName = frendlyName;
    }
    
    /**
     * @return the port
     */
    @XmlElement
    public String getPort() {
        return Port;
    }
    
    /**
     * @param port to set
     */
    public void setPort(String port) {
        this.Port = port;
    }
    
    /**
     * @return the userid
     */
    @XmlElement
    public String getUserID() {
        return UserID;
    }
    
    /**
     * @param userid to set
     */
    public void setUserID(String userid) {
        this.UserID = userid;
    }
    
    /**
     * @return the uniqueid
     */
    public int getUniqueID() {
        return UniqueID;
    }
    
    /**
     * @param uniqueid to set
     */
    public void setUniqueID(int uniqueid) {
        this.UniqueID = uniqueid;
    }
    
    /**
     * @return the password
     */
    @XmlElement
    public String getPassword() {
        return Password;
    }
    
    /**
     * @param password to set
     */
    public void setPassword(String password) {
        this.Password = password;
    }
    
    /**
     * @return the username
     */
    @XmlElement
    public String getUserName() {
        return UserName;
    }
    
    /**
     * @param username to set
     */
    public void setUserName(String username) {
        this.UserName = username;
    }
    
    /**
     * Overwrites all eight fields at once. The argument order matches the full constructor, with
     * the name before the serial.
     */
    public void setDeviceNameSerialMapping(String Name, String Serial, String FrendlyName, String Port, String UserID, int UniqueID, String username, String password)
    {
        this.Name = Name;
        this.Serial = Serial;
        this.FrendlyName = FrendlyName;
        this.Port = Port;
        this.UserID = UserID;
        this.UniqueID = UniqueID;
        this.UserName = username;
        this.Password = password;
       
    }
}
