/*
 * Keeps a simulation parameter file in memory as an ordered Vector of sections, each a Hashtable
 * mapping keys to string values and holding its own name under "sectionName". Loading constructors
 * parse the file through load() and setValue(). The typed getters all go through getString() and
 * convert its text, and save() or writeTo() write the sections back in the bracketed-header form
 * that load() reads.
 */
package osp.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class that keeps information about a simulation parameter file.
 */
public class ParameterFile {
    /**
     * Sections keep the order in which they were first read or added, and every lookup scans them
     * in turn.
     */
    private Vector sections = new Vector(15);
    private String fileName;

    public ParameterFile()
        throws ParameterFileException
    {
        // Reads "SimConfig.param" from the working directory, or relative to the applet URL in
        // applet mode.
        this("SimConfig.param");
    }


    /**
     * Only records the name; nothing is read, so no sections exist until setValue() adds them.
     */
    public ParameterFile(String fName, boolean disableIO)
    {
        fileName = fName;
    }


    public ParameterFile(String fName)
        throws ParameterFileException
    {
        fileName = fName;

        if (fileName == null) {
            throw new ParameterFileException("NULL parameter file given");
        }

        load();
    }



    /**
     * Returns the name of the parameter file.
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Removes all the sections of the parameter file.
     */
    public void clearSections()
    {
        sections.removeAllElements();
    }

    /**
     * Checks if a parameter file contains a specified section.
     */
    public boolean hasSection(String section)
    {
        for(Enumeration e = sections.elements(); e.hasMoreElements() ;) {
            Hashtable secTable = (Hashtable)e.nextElement();
            if(secTable.get("sectionName").equals(section)){
                return true;
            }
        }
    
        return false;
    }


    /**
     * Overwrites the key in the named section, or appends a new section holding just its name and
     * this pair.
     */
    public void setValue(String section, String key, Object value)
    {
        for (Enumeration e=sections.elements(); e.hasMoreElements();) {
            Hashtable ht = (Hashtable)e.nextElement();
      
            String secId = (String)ht.get("sectionName");
      
            if (section.equals(secId)) {
                // found the right section
                ht.put(key,value);
                return;
            }
        }
    
        Hashtable ht = new Hashtable();
            
        ht.put("sectionName", section);
        ht.put(key,value);
        sections.addElement(ht);
    }


    public void save() 
        throws IOException
    {
        writeTo(fileName);
    }


    public void writeTo(String newFN)
        throws IOException
    {
        // A failed delete is ignored; FileWriter then creates or truncates the file either way.
        File f = new File(newFN);
        try {
            f.delete();
        } catch(Exception e) {
      
        }
    
        PrintWriter pw =
            new PrintWriter(new BufferedWriter(new FileWriter(newFN)));
    
        // Each section becomes a blank line, a bracketed header and one "key value" line per entry
        // except the stored name; key order is the Hashtable's, not the order the keys were read.
        for(Enumeration e = sections.elements(); e.hasMoreElements() ;) {
            Hashtable secTable = (Hashtable)e.nextElement();
            String sName = (String)secTable.get("sectionName");
            
            pw.println();
            pw.println("[" + sName + "]");
      
            Enumeration values = secTable.elements();
            Enumeration keys   = secTable.keys();
      
            while (values.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String val = (String)values.nextElement();
                if(!key.equals("sectionName")) {
                    pw.println(key+" "+val);
                }
            }
        }
    
        pw.close();
    }


    /**
     * A missing section and a missing key in a found section both throw ParamNotFoundException.
     */
    public String getString(String section, String key)
        throws ParamNotFoundException
    {
        for(Enumeration e = sections.elements(); e.hasMoreElements(); ) {
            Hashtable secTable = (Hashtable)e.nextElement();
            String sName = (String)secTable.get("sectionName");
            if(section.equals(sName)) {
                if(secTable.containsKey(key)) {
                    return (String)secTable.get(key);
                } else {
                    throw new ParamNotFoundException(section, key);
                }
            }
        }
    
        throw new ParamNotFoundException(section, key);
    }


    /**
     * Reads the sections of the parameter file.
     */
    private void load()
        throws ParameterFileException
    {
        BufferedReader in = null;
        try {
            // In applet mode the name is resolved as a URL against Simulation.appletUrl, not as a
            // local path.
            if(Simulation.appletMode) {
                InputStream inputFile = (new URL(Simulation.appletUrl, fileName)).openStream();
      
                in =
                    new BufferedReader(new InputStreamReader(inputFile));
            } else {
                in =
                    new BufferedReader(new FileReader(fileName));
            }
    
            // Key lines before the first header are dropped: curSection is still this literal
            // then, and the check below compares by reference.
            String curSection = "NULL";
            String line = in.readLine();
    
            while (line != null) {
	
                int idx1,idx2,idx;
	
                line = line.trim();
	
                // Only lines starting with "#" after trimming are comments; a later "#" stays in
                // the value.
                if(line.startsWith("#")) {
                    line = in.readLine();
                    continue;
                }
	
                if (line.startsWith("[")){
                    // Takes the text between "[" and "]" (or the line's end); a line "[Disk]" gives
                    // section "Disk".
                    int end = line.indexOf("]");
                    curSection = line.substring(1, end < 0 ? line.length() : end);
                    // On a duplicate header no new table is made; later keys go into the section
                    // of that name.
                    if (hasSection(curSection)) {
                        System.err.println("Dublicate section "+curSection+" encountered");
                    } else {
                        Hashtable ht = new Hashtable();
                        ht.put("sectionName",curSection);
                        sections.addElement(ht);
                    }
                } else {
                    // Look for either "=" or " " to split key and value
                    // The value can contain blanks, but the first word should be the key
	  
                    idx1 = line.indexOf(" ");
                    // The key ends at whichever comes first of a space and "="; "size = 4" gives
                    // key "size" and value "4".
                    idx2 = line.indexOf("=");
	  
                    if (idx2 == -1){
                        idx = idx1;
                    }
                    else if (idx1 == -1){
                        idx = idx2;
                    }
                    else {
                        idx = Math.min(idx1,idx2);
                    }
	  
                    // Lines of two characters or fewer, lines with neither a space nor "=", and
                    // lines starting with "=" are skipped; "rate=0.5" has idx 4, giving key "rate"
                    // and value "0.5".
                    if (line.length()>2 && curSection!="NULL" && idx>0) {
                        String key = line.substring(0,idx);
                        String value = line.substring(idx+1,line.length()).trim();
                        // With a space before "=", the rest of the line still starts with "=", so
                        // it is dropped here.
                        if (value.startsWith("="))
                            value = value.substring(1).trim();
                        // A key repeated in one section keeps its last value.
                        setValue(curSection, key, value);
                    }
                }
	
                line = in.readLine();
            }
    
            in.close();
        }
        catch (IOException e) {
            // Any read or URL failure closes an opened reader and becomes ParameterFileException
            // with a fixed message.
            try { if (in != null) in.close(); } catch (IOException ce) { }
            throw new ParameterFileException("IOException caught");
        }
    }


    public Vector getStringList(String section, String key)
        throws ParamNotFoundException
    {
        String s = getString(section, key);
    
        Vector sv = new Vector();
    
        int first = 0, last = 0;
    
        // Words are split on runs of characters up to ' ', so tabs and control characters separate
        // them too; "a  b c" gives "a", "b", "c", and an empty value gives an empty Vector.
        while (last<s.length()) {
            while (last<s.length() && s.charAt(last)>' '){
                last++;
            }
      
            // A value starting with a blank adds an empty first word, though values read by load()
            // are trimmed.
            sv.addElement(s.substring(first,last));
      
            while (last<s.length() && s.charAt(last)<=' '){
                last++;
            }
      
            first = last;
        }
    
        return sv;
    }


    public double getDouble (String section, String key)
        throws ParamNotFoundException
    {
        try{
            Double value = new Double(getString(section, key));
      
            return value.doubleValue();
        }
        catch (NumberFormatException e){
            throw new ParamNotFoundException(section, key);
        }
    }
    
    
    public int getInt (String section, String key)
        throws ParamNotFoundException
    {
        // The cast truncates toward zero and clamps to the int range: "3.9" gives 3 and "-2.5"
        // gives -2.
        return (int)getDouble(section, key);
    }

  
    public boolean getBoolean (String section, String key)
        throws ParamNotFoundException
    {
        // Case is ignored; any other text, such as "no" or "on", gives false, while a missing key
        // still throws.
        String value = getString(section, key).toLowerCase();
	
        if(value.equals("yes")  ||
           value.equals("true") ||
           value.equals("t")    ||
           value.equals("y")    ||
           value.equals("1")) {
            return true;
        }
	
        return false;
    }
}
