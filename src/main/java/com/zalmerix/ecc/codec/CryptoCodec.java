/*
 * Abstract base for codecs that turn buffered bytes, or a single input object, into an Object[]
 * whose cell 0 names the kind of result. getInstance builds a lookup name from the type and the
 * encoding and passes it to CryptoManager.getInstance together with TYPE. The caller must then
 * call init to set ENCODE or DECODE before feeding data through codecToObject. Bytes collect in a
 * growable buffer; on the final call the subclass's encode or decode reads data[0..doff) or
 * dataObj and fills result, after which the buffer is zeroed and the result handed back. Custom
 * serialization writes the state fields in a fixed order.
 */
package com.zalmerix.ecc.codec;

import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Any class wanting to get instances of CryptoCodec class, method getInstance(..) 
 * in that class must be called.
 */
public abstract class CryptoCodec
implements Serializable
{
    private static final long serialVersionUID = -366081322203996916L;
    
    /**
     * Class object for this type, loaded by name once at class load; getInstance passes it to
     * CryptoManager together with the lookup name.
     */
    public static final Class TYPE;
    static
    {
        try {
            TYPE = Class.forName("com.zalmerix.ecc.codec.CryptoCodec");
        }
        catch (ClassNotFoundException cnfe) { 
            // An unchecked exception thrown from a static initializer surfaces as
            // ExceptionInInitializerError, so the class could not be used at all.
            throw new IllegalStateException(); 
        }
    } 
    
    public static final int UNINIT=0;
    public static final int ENCODE=1;
    public static final int DECODE=2;
    /**
     * Starts as UNINIT, and storeData throws until init has set ENCODE or DECODE.
     */
    protected int mode=UNINIT;
    protected String format=null; //e.g.: RAW encoding or DER encoding, BER encoding etc
    protected String type=null; //e.g.: ECSignature, ECPublicKey, ECPrivateKey
    /**
     * Input buffer whose capacity may exceed what it holds; only the first doff bytes are valid.
     */
    protected byte[] data;
    protected int doff;
    /**
     * Input for the object path; each codecToObject(Object, boolean) call replaces it rather than
     * adding to it.
     */
    protected Object dataObj;
    protected Object[] result; // result of encoding/decoding
                               // the very beginning cell of result
                               // identifies the sub-type,
                               // for example, ECPublicKey. 
    
    protected CryptoCodec(String format){ this.format=format; }
    
    /**
     * Builds the name format + "/Raw" or format + "/Asn1", e.g. "ECPublicKey/Raw". It records
     * format as the codec's type, which is separate from the encoding label a subclass passes to
     * its constructor. A failed lookup is rethrown with the built name and the original message
     * appended.
     */
    public static CryptoCodec getInstance(String format, int encodingType)
    {
        StringBuffer sb= new StringBuffer(format).append("/");
        // 10 selects the raw codec, anything else the ASN.1 one
        if ( encodingType == SystemConfig.RAW){ sb.append("Raw"); }
        else { sb.append("Asn1"); }
        try {
            CryptoCodec cc = (CryptoCodec)
                CryptoManager.getInstance(CryptoCodec.TYPE,sb.toString());
            cc.type = format;
            return cc;
        }catch (IllegalArgumentException iae) { 
            sb.append(" not found. Error as follows:").append(iae.getMessage());
            throw new IllegalArgumentException(sb.toString()); 
        }
    }
    
    /**
     * Puts the codec back in its freshly built state, so init must be called again before more
     * data is fed.
     */
    public void reset(){ mode=UNINIT; data=null; doff=0; dataObj=null; result=null; }
    
    /**
     * The base keeps only the mode and ignores params; subclasses such as ECCodec store them.
     */
    public void init(int mode, Object[] params) throws IllegalArgumentException {
        this.mode=mode;      
    }
    
    /**
     * Appends data[off..off+len) to the buffer. With end false and no intermediate output it
     * returns null and keeps the bytes for the next call. Example: 100 bytes with end false, then
     * 60 bytes with end true, let encode or decode see doff 160.
     */
    public Object[] codecToObject(byte[] data, int off, int len, boolean end) 
    throws IllegalArgumentException, IllegalStateException{
        storeData(data,off,len);
        if (!end && !hasInterData()){ return null; } // return null and wait for next
        // Throws if nothing was buffered, including when every call passed null data.
        dataOK(false);
        // Any mode other than ENCODE decodes; storeData has already rejected UNINIT.
        if (mode == ENCODE) { encode();}
        else { decode();}
        // Zeroes the buffer and resets doff so the next run starts empty.
        clearData();
        Object[] rval = result;
        // Nulling the field leaves the array with the caller alone, so the next run's initResult
        // allocates a new array instead of overwriting this one.
        result=null;
        return rval;
    }
    
    /** codecs a data object; byte arrays must be passed to
     * codecToObject(byte[], int, int, boolean) instead.
     */
    public Object[] codecToObject(Object data, boolean end)
    {
        // Byte arrays must go through the buffering overload, which runs storeData.
        if ( data instanceof byte[] ){ 
            throw new IllegalArgumentException("use codecToObject(byte[], int, int, boolean)"); 
        }
        
        dataObj=data;
        if (!end && !hasInterData()){ return null; }
        dataOK(true);
        if (mode == ENCODE){ encode();}
        else { decode();}
        clearData();
        Object[] rval = result;
        result=null;
        return rval;
    }
    
    /** return the allowed size of input, 
     * incremental input such as pipe returns zero, others return none zero 
     */
    public int inputSize(){ return 0; }
    /**
     * The base never yields output before the final call, so codecToObject with end false always
     * returns null.
     */
    public boolean hasInterData() { return false; }
    public boolean isIncremental() { return true; }
    
    /**
     * format is the encoding label set by the constructor; type is the name that was given to
     * getInstance.
     */
    public String getFormat() { return format;}
    public int getMode(){ return mode; }
    public String getType() { return type;}
    
    /** number of cells in the result array.*/
    public int outputSize(){ return 0; }
    
    /**
     * Grows the buffer by the shortfall or by 256 bytes, whichever is larger. Example: the first
     * 100 bytes get a 256-byte buffer. Adding 200 more leaves 156 free, 44 short, so the buffer
     * grows by 256 to 512 and doff becomes 300. Null data is ignored after the mode check, and an
     * off or len outside data makes System.arraycopy throw.
     */
    protected void storeData(byte[] data, int off, int len)
    {
        if ( mode != CryptoCodec.ENCODE && mode != CryptoCodec.DECODE ){ 
            throw new IllegalStateException("wrong mode"); 
        }
        if ( data == null ){ return; }
        if ( this.data == null ){ 
            this.data = new byte[256>len?256:len];
            doff=0;
        }
        int freeSpace = this.data.length-doff;
        if ( freeSpace < len ){
            int increase = (len-freeSpace)>256?(len-freeSpace):256;
            byte[] tmp = new byte[this.data.length+increase];
            System.arraycopy(this.data,0,tmp,0,doff);
            this.data = tmp;
        }
        System.arraycopy(data, off, this.data, doff, len);
        doff+=len;
    }
    
    /**
     * Read data[0..doff) or dataObj and fill result, normally through initResult so that cell 0
     * carries the kind.
     */
    protected abstract void encode();
    protected abstract void decode();
    
    /**
     * Object input needs a non-null dataObj, and byte input needs at least one buffered byte.
     * ECCodec skips this check when encoding ECParams.
     */
    protected void dataOK(boolean isObject){ 
        if ( isObject ) {
            if ( dataObj==null ){throw new IllegalStateException("no data to codec");} 
        }
        else {
            if (  data == null || doff == 0) {
                throw new IllegalStateException("no data to codec");
            }
        } 
    }
    
    /**
     * Zeroes the whole capacity, not just the doff bytes in use, and keeps the array for reuse.
     */
    private void clearData(){ 
        dataObj=null;
        if ( data != null ) { 
            for (int i=0; i<data.length; i++){
                data[i]=(byte) 0;
            }
        }
        doff=0; 
    }
    
    /**
     * Writes the fields in a fixed order, with mode and doff boxed. readObject must read them in
     * the same order, and dataObj and the cells of result must themselves be serializable.
     */
    private void writeObject(ObjectOutputStream out) throws IOException 
    {
        out.writeObject(new Integer(mode));
        out.writeObject(format);
        out.writeObject(type);
        out.writeObject(data);
        out.writeObject(new Integer(doff));
        out.writeObject(dataObj);
        out.writeObject(result);
    }
    
    /**
     * Mirrors writeObject, so a change to the order in one needs the same change in the other.
     */
    private void readObject(ObjectInputStream in) 
    throws IOException, ClassNotFoundException 
    {
        mode = ((Integer) in.readObject()).intValue();
        format = (String) in.readObject();
        type = (String) in.readObject();
        data = (byte[]) in.readObject();
        doff = ((Integer) in.readObject()).intValue();
        dataObj = in.readObject();
        result = (Object[]) in.readObject();
    }
}
