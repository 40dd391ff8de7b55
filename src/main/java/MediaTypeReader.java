/**
 * Reads an audio clip from an ObjectReader. An integer tag comes first and is mapped to a MIME
 * type string; any unlisted tag, such as 2, gives "Undefined". A fresh AudioClip then takes that
 * type and reads its source from the same reader.
 */
public final class MediaTypeReader
{
    public AudioClip clip;

    public MediaTypeReader()
    {
    	clip = new AudioClip();
    }

	private static String mimeTypeFor(int tag)
	{
	    switch (tag)
	    {
	    	case 0: return "audio/x-wav";
	    	case 1: return "audio/midi";
	    	case 3: return "audio/vnd.qcelp";
	    	case 4: return "audio/aac";
	    	case 10: return "audio/amr";
	    	case 5: return "audio/x-tone-seq";
	    	case 6: return "application/x-smaf";
	    	case 7: return "text/x-imelody";
	    	case 8: return "audio/mpeg";
	    }
	    
	    return "Undefined";
	}

    public final void readFromStream(ObjectReader reader)
    {
        String type = mimeTypeFor(reader.readIntValue());
        clip = new AudioClip();
        clip.mimeType = type;
        clip.setSource(reader);
    }

    public static MediaTypeReader cast(Object value)
    {
    	return (MediaTypeReader) value;
    }

}
