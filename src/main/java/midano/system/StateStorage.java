package midano.system;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.DataStream;

public final class StateStorage
{
	public static Context appContext;

       /**
        * Reads the file midano_<recordId> byte by byte into dst. Returns true only when at least
        * one byte was read. A missing file returns false, because FileNotFoundException is an
        * IOException.
        */
       public static boolean readState(final int recordId, final DataStream dst) 
       {
               boolean result = false;
               dst.clear();
               try
               {
                       final FileInputStream fis = appContext.openFileInput("midano_" + recordId);

                       int buf, dstPos = 0;
                       do
                       {
                               buf = fis.read();
                               if (buf >= 0)
                               {
                                       dst.writeByte(buf);
                                       dstPos++;
                               }
                       }
                       while (buf >= 0);
                       fis.close();

                       if (dstPos > 0)
                       {
                               dst.flip();
                               result = true;
                       }
               }
               catch (IOException e)
               {
                       result = false;
               }
               
               return result;
       }
	
	/**
	 * The private file midano_<recordId> is replaced on each write. Null data or any exception
	 * returns false.
	 */
	public static boolean writeState(final int recordId, final DataStream data)
	{
		boolean result = false;
		
		final byte[] dst = data == null ? null : new byte[data.remaining()];
		if (data != null)
			data.readBytes(dst, 0, dst.length);
		
		if (dst != null)
            try
			{
                final FileOutputStream fos = appContext.openFileOutput("midano_" + recordId, Context.MODE_PRIVATE);
				try { fos.write(dst); } finally { fos.close(); }
				result = true;
			}
			catch (Exception e)
			{
			}
		
		return result;
	}
}
