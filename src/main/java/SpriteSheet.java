/*
 * Loads a sprite-sheet resource: a binary file of little-endian frame records, the parts of each
 * frame with their point lists, three point tables for each frame, and embedded PNG images,
 * optionally recoloured with a palette from a variant resource. Sheets are shared through a static
 * cache keyed by resource, variant and subtype, each with a reference count. acquire returns a
 * cached match or loads and caches a new sheet, and release removes a sheet once its count reaches
 * zero. A sheet leaves the cache only after as many release calls as acquires.
 */
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	/**
	 * Shared by all sheets; entries leave it only through release.
	 */
	private static ItemList cache = new ItemList();	
	private int resourceId;
	private int variant;
	private short subtype;
	public FrameDef[] frames; 
	public int frameCount;
	/**
	 * Acquires not yet matched by release; 1 right after the loading acquire.
	 */
	private int refCount;

	private static final SpriteSheet loadSprite(int resourceId, int variantResourceId, short subtype)
	{
		int i, indx, j;
		int frameCount, fileOffset;
		// A sheet is returned even when the resource fails to load, with frames null and
		// frameCount 0, and acquire caches it too.
		SpriteSheet sheet = new SpriteSheet();
		
		byte[] fileData = null;
	
		fileOffset = 0;
		byte[] imageData = null;
		int[] frameSize = null;
	
		FramePart part;
	
		if ( ( fileData = BaseMidlet.loadResource( resourceId ) ) != null )
		{
			// skip the file header
			fileOffset += 12;
	
			// get frame count
			frameCount = sheet.frameCount = readInt( fileData, fileOffset );
			fileOffset += 4;
			
			sheet.frames = new FrameDef[frameCount];
			frameSize = new int[frameCount];
			
			// Each frame record is 52 bytes, counting the 4-byte image size read first and the
			// skipped bytes. fileOffset only moves forward, so the sections are read in file
			// order: all records, then all parts, then anchors, hotspots and pivots.
			for( int frame = 0;  frame < frameCount;  frame++ )
			{
				frameSize[frame] = readInt( fileData, fileOffset );
				fileOffset += 4;
				
				FrameDef def = new FrameDef();
				
				def.left = readShort( fileData, fileOffset );
				fileOffset += 2;
				
				def.top = readShort( fileData, fileOffset );
				fileOffset += 2;
				
				def.width = readShort( fileData, fileOffset );
				fileOffset += 2;
				
				def.height = readShort( fileData, fileOffset );
				fileOffset += 2;
				
				def.delay = readShort( fileData, fileOffset );
				fileOffset += 2;
				
				def.subtypeMask = readShort( fileData, fileOffset );
				fileOffset += 2;
				
				// two bytes skipped
				fileOffset += 2;
	
				def.pointsPerPart = readShort( fileData, fileOffset );
				fileOffset += 2;
	  
				// four bytes skipped
				fileOffset += 4;
			
				def.imageOffset = readInt( fileData, fileOffset );
				fileOffset += 4;
	
				// four bytes skipped
				fileOffset += 4;
				
				def.partCount = readInt( fileData, fileOffset );
				fileOffset += 4;
				
				def.pointCount = readInt( fileData, fileOffset );
				fileOffset += 4;
	
				// twelve bytes skipped
				fileOffset += 12;
				
				def.parts = new FramePart[def.partCount];
				def.anchors = new Offset[def.pointCount];
				def.hotspots = new Offset[def.pointCount];
				def.pivots = new Offset[def.pointCount];
				
				sheet.frames[frame] = def;
			}
			
			// load image subparts info
			for( i = 0;  i < frameCount;  i++ )
			{
				sheet.frames[i].parts = new FramePart[sheet.frames[i].partCount];

				// Each part is 12 bytes plus 4 per point; with pointsPerPart 3 a part takes 24
				// bytes.
				for( indx = 0;  indx < sheet.frames[i].partCount;  indx++ )
				{
					part = new FramePart();
					
					part.id = readInt( fileData, fileOffset );
					fileOffset += 4;
					
					part.flags = readInt( fileData, fileOffset );
					fileOffset += 4;
					
					part.origin = new Offset();
					part.origin.x = readShort( fileData, fileOffset );
					fileOffset += 2;
					
					part.origin.y = readShort( fileData, fileOffset );
					fileOffset += 2;
					
					part.points = new Offset[sheet.frames[i].pointsPerPart];
					int l = 0;
					
					while( l < sheet.frames[i].pointsPerPart )
					{
						part.points[l] = new Offset();
						
						part.points[l].x = readShort( fileData, fileOffset );
						fileOffset += 2;
						
						part.points[l].y = readShort( fileData, fileOffset );
						fileOffset += 2;
						
						l++;
					}
					
					sheet.frames[i].parts[indx] = part;
				}
			}
			
			for( i = 0;  i < frameCount;  i++ )
			{
				// Anchors, hotspots and pivots are three separate passes over all frames, each
				// entry 4 bytes, x then y.
				for( j = 0;  j < sheet.frames[i].pointCount;  j++ )
				{
					sheet.frames[i].anchors[j] = new Offset();
					sheet.frames[i].anchors[j].x = readShort( fileData, fileOffset );
					fileOffset += 2;
					
					sheet.frames[i].anchors[j].y = readShort( fileData, fileOffset );
					fileOffset += 2;
				}
			}
			
			for( i = 0;  i < frameCount;  i++ )
			{
				for( j = 0;  j < sheet.frames[i].pointCount;  j++ )
				{
					sheet.frames[i].hotspots[j] = new Offset();
					sheet.frames[i].hotspots[j].x = readShort( fileData, fileOffset );
					fileOffset += 2;
					
					sheet.frames[i].hotspots[j].y = readShort( fileData, fileOffset );
					fileOffset += 2;
				}
			}
			
			for( i = 0;  i < frameCount;  i++ )
			{
				for( j = 0;  j < sheet.frames[i].pointCount;  j++ )
				{
					sheet.frames[i].pivots[j] = new Offset();
					sheet.frames[i].pivots[j].x = readShort( fileData, fileOffset );
					fileOffset += 2;
					sheet.frames[i].pivots[j].y = readShort( fileData, fileOffset );
					fileOffset += 2;
				}
			}
			
			// Without a variant resource, images decode straight from the file; with one, every
			// image goes through decodeImage.
			if( variantResourceId > 0  )
				imageData = BaseMidlet.loadResource( variantResourceId );

			for( int idx = 0; idx < frameCount; idx++ )
			{
				// now let's deal with images
				int i2 = 0;
				
				// check if this image has been loaded
				while(i2 < idx && ( sheet.frames[i2].imageOffset !=  sheet.frames[idx].imageOffset || sheet.frames[i2].image == null ))
					i2++;
				
				if( i2 < idx )
				{
					// it has been loaded earlier
					sheet.frames[idx].image = sheet.frames[i2].image;
				}
				else if( sheet.frames[idx].subtypeMask == 0 || ( subtype & sheet.frames[idx].subtypeMask ) != 0 )
				{
					if( imageData == null )
					{
						try
						{
							// A failed decode leaves just this frame without an image instead of
							// stopping the load.
							sheet.frames[idx].image = Image.createImage( fileData, sheet.frames[idx].imageOffset, frameSize[idx] );
						}
						catch(Exception e)
						{
							e.printStackTrace();
							sheet.frames[idx].image = null;
						}
						
						System.gc();
					}
					else
					{
						sheet.frames[idx].image = decodeImage( frameSize[idx], sheet.frames[idx].imageOffset, fileData, imageData );
					}
							
					System.gc();
				}
			} // for each frame

			System.gc();
		}
		
		return sheet;
	}

	/**
	 * Copies len bytes at start from the sheet file and walks their PNG chunks, overwriting each
	 * PLTE chunk's colours from typeSkinData and its CRC with that data's last four bytes, then
	 * decodes the copy. Missing data, a zero length or any exception gives null.
	 */
	private static final Image decodeImage(int len, int start, byte[] imageData, byte[] typeSkinData)
	{
		int segLen;
		Image img = null;
		// PNG signature length
		final int SIGNATURE_LENGTH = 8;
		int ptr = 0;
		// "PLTE" chunk type
		final int PLTE = 1347179589;
		
		if( imageData == null || typeSkinData == null || len <= 0 )
			return img;
				
		try
		{
			byte[] mdata = new byte[len];
			
				System.arraycopy(imageData, start, mdata, 0, len);
				
				// A chunk is a 4-byte big-endian length, a 4-byte type, the data and a 4-byte CRC,
				// so the 8-byte step plus segLen + 4 lands on the next chunk.
				for(ptr += SIGNATURE_LENGTH; ptr < mdata.length; ptr += segLen + 4 )
				{
					segLen = ( mdata[ptr] & 0xFF ) << 24 | ( mdata[ptr + 1] & 0xFF ) << 16 | ( mdata[ptr + 2] & 0xFF ) << 8 | mdata[ptr + 3] & 0xFF;
				    int chType = ( mdata[ptr + 4] & 0xFF ) << 24 | ( mdata[ptr + 5] & 0xFF ) << 16 | ( mdata[ptr + 6] & 0xFF ) << 8 | mdata[ptr + 7] & 0xFF;
				    ptr += 0x8;
					if(chType == PLTE)
					{
						int m = 0, i= 0;
						
						// replace the palette entries with the skin colours
						while(m < segLen && i < typeSkinData.length - 4)
						{
							mdata[ptr + m] = typeSkinData[i];
							mdata[ptr + m + 1] = typeSkinData[i + 1];							
							mdata[ptr + m + 2] = typeSkinData[i + 2];
							m+=3;
							i+=4;
						}
							
						// chunk CRC
						mdata[ptr + segLen]     = typeSkinData[typeSkinData.length - 4];
						mdata[ptr + segLen + 1] = typeSkinData[typeSkinData.length - 3];
						mdata[ptr + segLen + 2] = typeSkinData[typeSkinData.length - 2];
						mdata[ptr + segLen + 3] = typeSkinData[typeSkinData.length - 1];
					}				
				}

				img = Image.createImage(mdata, 0, mdata.length);
		} // try
		catch(Exception e)
		{
			img = null;
		}
		
		return img;
	}
	
	public static final void release(SpriteSheet sprite)
	{
		SpriteSheet anim = null;
		
		for(int i = 0; i < cache.size; i++)
		{
			anim = (SpriteSheet) cache.elements[i];
			
			// Only the matching entry is decremented; a sheet not in the cache is left as it is.
			if(anim == sprite)
			{
				sprite.refCount--;
				
				if(sprite.refCount == 0)
				{
					cache.removeAt(i);
					return;
				}
			}
		}
	}
	
	public static final SpriteSheet acquire(int sheet, int skin, boolean nocache, short subtype)
	{
		SpriteSheet anim = null;
		
		if(cache != null)
		{
			for(int i = 0; i < cache.size; i++)
			{
				anim = (SpriteSheet) cache.elements[i];
				
				// A hit needs all three keys equal, so the same resource with another subtype or
				// variant loads separately.
				if(sheet == anim.resourceId && skin == anim.variant && subtype == anim.subtype)
				{
					anim.refCount++;
					return anim;
				}
			}
		}
		
		anim = loadSprite(sheet, skin, subtype);
		if(anim != null)
		{
			cache.add(anim);
			// Key fields are set here rather than in loadSprite, after the sheet is added.
			anim.resourceId = sheet;
			anim.variant = skin;
			anim.subtype = subtype;
			anim.refCount++;
		}
		return anim;
	}
	
	// accumulate four little-endian bytes to an integer
	private final static int	readInt( byte[] buffer, int offset )
		{ return buffer[offset] & 0xFF | ( buffer[offset + 1] & 0xFF ) << 8 | ( buffer[offset + 2] & 0xFF ) << 16 | ( buffer[offset + 3] & 0xFF ) << 24; }


	// accumulate two little-endian bytes to a short
	private final static short	readShort( byte[] buffer, int offset )
		{ return (short)( buffer[offset] & 0xFF | ( buffer[offset + 1] & 0xFF ) << 8 ); }
}
