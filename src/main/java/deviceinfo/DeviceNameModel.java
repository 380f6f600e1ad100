/*
 * Keeps an in-memory list of DeviceName records keyed by serial and unique ID, annotated for JAXB
 * so it can be marshalled to XML. addDeviceNameSerialMapping overwrites the records whose serial
 * and unique ID both match, or appends a new one. The lookups flatten each match into eight
 * strings. removeDeviceNameSerialMapping drops records by unique ID and deletes the matching
 * per-device XML file under the OSPath home directory. getMappingEntryBySerialNumber exposes the
 * backing list itself, so callers share its state.
 */
package deviceinfo;

import belmeria.OSPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DeviceNameModel {

    
    /**
     * The wrapper annotation groups all entries under one enclosing element when marshalled.
     */
    @XmlElementWrapper 
    private List<DeviceName> MappingList;
    
    public DeviceNameModel()
    {
        // Starts empty, so lookups and adds never meet a null list after no-argument construction,
        // which JAXB also uses.
        MappingList = new ArrayList<DeviceName>();
    }
    
    public void addDeviceNameSerialMapping(String Name, String Serial, String FrendlyName, String Port, String UserID, int UniqueID, String username, String password)
    {
         // A null Serial makes the lookup return null, which falls to the else branch and appends
         // a record with a null serial.
         List<DeviceName> MappingEntryList = getMappingEntryBySerial(Serial,UniqueID);
         if(MappingEntryList!=null && MappingEntryList.size()>0)
         {
             // All matching records, duplicates included, are overwritten in place with the new
             // values.
             if(MappingEntryList.get(0).getUniqueID()==UniqueID)
             {
                 for (DeviceName MappingEntry : MappingEntryList)
                 {
                     MappingEntry.setDeviceName(Name);
                     MappingEntry.setDeviceSerial(Serial);
                     MappingEntry.setFrendlyName(FrendlyName);
                     MappingEntry.setPort(Port);
                     MappingEntry.setUserID(UserID);
                     MappingEntry.setUniqueID(UniqueID);
                     MappingEntry.setUserName(username);
                     MappingEntry.setPassword(password);
                 }
             }
         }
         else
         {
             // No match: a new record is appended, so serial "A1" added with UniqueIDs 1 and 2
             // yields two separate records.
             MappingList.add(new DeviceName(Name,Serial,FrendlyName,Port,UserID,UniqueID,username,password));
         }  
    }
     
     /**
      * Returns matches on both serial and UniqueID in list order; records with a null serial are
      * skipped, and a null Serial argument yields null rather than an empty list.
      */
     private List<DeviceName> getMappingEntryBySerial(String Serial, int UniqueID)
     {
         List<DeviceName> DeviceNameList= new ArrayList<DeviceName>();
         if(Serial!=null)
         {
             for(DeviceName DeviceName :MappingList)
             {
                 if(DeviceName.getDeviceSerial()!=null)
                 {
                  
                     if(DeviceName.getDeviceSerial().equals(Serial) && DeviceName.getUniqueID() == UniqueID)
                     {
                         DeviceNameList.add (DeviceName);
                     }
                 }
             }
             return DeviceNameList;
         }
         else
             return null;
     }
     
     /**
      * Flattens each match into eight strings: name, serial, friendly name, port, user ID, unique
      * ID as text, user name, password. Two matches give 16 entries, no match gives an empty list,
      * and only a null Serial gives null.
      */
     public List<String> getDeviceNameBySerial(String Serial, int UniqueID)
     {
         List<DeviceName> MappingEntryList = getMappingEntryBySerial(Serial, UniqueID);
         List<String> DeviceDetailList= new ArrayList<String>();
         if(MappingEntryList!=null)
         {
        	 
             for (DeviceName MappingEntry : MappingEntryList)
             {
                 DeviceDetailList.add(MappingEntry.getDeviceName());
                 DeviceDetailList.add(MappingEntry.getDeviceSerial());
                 DeviceDetailList.add(MappingEntry.getFrendlyName());
                 DeviceDetailList.add(MappingEntry.getPort());
                 DeviceDetailList.add(MappingEntry.getUserID());
                 // Appending "" turns the int into its decimal text, for example 7 becomes "7".
                 DeviceDetailList.add(MappingEntry.getUniqueID()+"");
                 DeviceDetailList.add(MappingEntry.getUserName());
                 DeviceDetailList.add(MappingEntry.getPassword());
             }
           return DeviceDetailList;
         }
         else
             return null;
     }
     
     /**
      * Same as the two-key lookup but matches on serial alone, so records with any UniqueID are
      * returned.
      */
     private List<DeviceName> getMappingEntryBySerial(String Serial)
     {
         List<DeviceName> DeviceNameList= new ArrayList<DeviceName>();
         if(Serial!=null)
         {
             for(DeviceName DeviceName :MappingList)
             {
                 if(DeviceName.getDeviceSerial()!=null)
                 {
                     if(DeviceName.getDeviceSerial().equals(Serial))
                     {
                         DeviceNameList.add (DeviceName);
                     }
                 }
             }
             return DeviceNameList;
         }
         else
             return null;
     }
     
     /**
      * Same eight-field flattening as the two-key overload, across all records sharing the serial
      * whatever their UniqueID.
      */
     public List<String> getDeviceNameBySerial(String Serial )
     {
         List<DeviceName> MappingEntryList = getMappingEntryBySerial(Serial);
         List<String> DeviceDetailList= new ArrayList<String>();
         if(MappingEntryList!=null)
         {
             for (DeviceName MappingEntry : MappingEntryList)
             {
                 DeviceDetailList.add(MappingEntry.getDeviceName());
                 DeviceDetailList.add(MappingEntry.getDeviceSerial());
                 DeviceDetailList.add(MappingEntry.getFrendlyName());
                 DeviceDetailList.add(MappingEntry.getPort());
                 DeviceDetailList.add(MappingEntry.getUserID());
                 DeviceDetailList.add(MappingEntry.getUniqueID()+"");
                 DeviceDetailList.add(MappingEntry.getUserName());
                 DeviceDetailList.add(MappingEntry.getPassword());
             }
           return DeviceDetailList;
         }
         else
             return null;
     }
     
     /**
      * Removes every record with this UniqueID regardless of serial; pid is used only to build the
      * file name.
      */
     public void removeDeviceNameSerialMapping(String pid, int UniqueID)
     {
    	 
         // This is MappingList itself, so removing through MappingList keeps the loop's indexes in
         // step with the list being scanned.
         List<DeviceName> MappingEntryList = getMappingEntryBySerialNumber();
         if(MappingEntryList.size()>0)
         {
             for(int i=0; i<MappingEntryList.size();i++)
             {
                 if(MappingEntryList.get(i).getUniqueID() == UniqueID)
                 {
                     // i steps back, so the entry that moves into its place is checked too.
                     MappingList.remove(i--);
                     // The file name is the home path, then UniqueID, ".", pid and ".xml": 3 and
                     // "ab12" give ".../3.ab12.xml". It is rebuilt for each removed record.
                     File DeviceNameMappingsFile = new File(OSPath.basedOSTypeHomePath()+UniqueID+"."+pid+".xml");
                  if(DeviceNameMappingsFile.exists())
                  {
                      DeviceNameMappingsFile.delete();
                  }
                 } 
             }
         }  
     }
 
     /**
      * Returns the backing list, not a copy, so changes a caller makes alter this model.
      */
     public List<DeviceName> getMappingEntryBySerialNumber()
     {
         return MappingList ;
     }


}
