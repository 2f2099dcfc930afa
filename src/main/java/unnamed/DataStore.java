/*
 * Keeps named sets of key-to-ScriptValue pairs in memory, each loaded from and saved to a record
 * store of the same name. open selects a set, loading it on first use, and put, get, remove and
 * save then work on the selected set; calling them before open throws. Whenever a name is selected
 * the in-memory map holds an entry for it, because readFromStore adds one before reading and
 * delete puts back an empty one for the selected name. Values are written as a type byte and
 * payload, with arrays nested recursively.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

/**
 *	Named data sets kept in record stores
 */
public final class DataStore {
	/// store[ dataName ] = map of key -> ScriptValue
	private static ObjectMap store = new ObjectMap();
	private static String currentName;

	// ============================ PUBLIC ============================

	public static boolean open( String name ) {
		if ( name == null )
			throw new SolverException( 2, "Data name isn't null" );
		
		currentName = name;
		// Returns false only when the set was not in memory and reading failed; the name stays
		// selected then, holding whatever entries were read before the failure.
		return store.containsKey( name ) || readFromStore( name );
	}

	private static void checkSelected() {
		if ( currentName == null )
			throw new SolverException( 2, "Haven't select data" );
	}

	public static void delete( String name ) {
		store.remove( name );
		// A deleted set that is selected stays selected, empty, as open leaves an unknown name.
		if ( name.equals( currentName ) )
			store.put( name, new ObjectMap() );
		try {
			// Errors here, such as a store that does not exist, are ignored.
			RecordStore.deleteRecordStore( name );
		}
		catch ( Exception e ) {
		}
	}

	public static boolean save() {
		checkSelected();
		return writeStore( currentName );
	}

	// ============================ I/O OPERATION ============================

	private static boolean readFromStore( String dataName ) {
		ObjectMap data = new ObjectMap();
		// Added before reading so the name has a map even if reading fails.
		store.put( dataName, data );
		
		final RecordReader reader = new RecordReader();
		try {
			final DataInputStream dis = reader.openRecord( dataName );
			// Layout: an int entry count, then per entry a UTF key and a typed value.
			final int SIZE = dis.readInt();

			String key;
			ScriptValue value;
			for ( int i = 0; i < SIZE; i++ ) {
				key = dis.readUTF();
				readValue( value = new ScriptValue(), dis );
				data.put( key, value );
			}
		} catch ( Exception e ) {
			return false;		/// read failed
		}
		finally {
			reader.closeRecord();
		}
		return true;
	}
	
	/**
	 * 	Read a ScriptValue
	 */
	private static void readValue( ScriptValue scriptObject, DataInputStream dis ) throws IOException {
		final int type = dis.readByte();
		switch ( type ) {
			case 1:		scriptObject.setBoolean( dis.readBoolean() );	break;	// boolean
			case 2:		scriptObject.setNumber( dis.readInt() );		break;	// number
			case 3:		scriptObject.setString( dis.readUTF() );		break;	// string
			case 5: {	// array
				final short SIZE = dis.readShort();
				final ValueList hashValue = new ValueList();
				for ( int i = 0; i < SIZE; i++ ) {
					ScriptValue element;
					readValue( element = new ScriptValue(), dis );
					hashValue.add( element );
				}
				scriptObject.setArray( hashValue );
				break;
			}
			default:
				// Type 0, which writeValue uses for nil, lands here too.
				scriptObject.setNull();		//// unknown object
		}
	}

	private static boolean writeStore( String dataName ) {
		ObjectMap data = (ObjectMap) store.get( dataName );
		final RecordWriter writer = new RecordWriter();

		try {
			final DataOutputStream dos = writer.beginWrite( dataName, true );
			final Enumeration enuVariables = data.keys();
			String key;

			// The count is written before the entries, and readFromStore reads exactly that many
			// back.
			final int SIZE = data.size;
			dos.writeInt( SIZE );
			
			while ( enuVariables.hasMoreElements() )
			{
				key = (String) enuVariables.nextElement();
				dos.writeUTF( key );
				writeValue( (ScriptValue) data.get( key ), dos );
			}
			// The writer is closed in finally on both paths; false is returned when any step up to
			// this commit throws.
			writer.commit();
		} catch ( Exception e ) {
			return false;
		} finally {
			writer.close();
		}
		return true;
	}

	private static void writeValue( ScriptValue scriptObject, DataOutputStream dos ) throws IOException {
		switch ( scriptObject.type ) {
			default:	// nil or unknown
				dos.writeByte( 0 );
				break;

			case 1:		// boolean
				dos.writeByte( 1 );
				dos.writeBoolean( scriptObject.isTrue() );
				break;

			case 2:		// number
				dos.writeByte( 2 );
				dos.writeInt( scriptObject.number );
				break;

			case 3:		// string
				dos.writeByte( 3 );
				dos.writeUTF( (String)scriptObject.object );
				break;

			case 5: {	// array
				dos.writeByte( 5 );
				final ValueList arr = (ValueList)scriptObject.object;
				// The array length goes out as a short, matching readValue's readShort.
				dos.writeShort( arr.count );
				for ( int i = 0; i < arr.count; i++ )
					writeValue( (ScriptValue) arr.elements[ i ], dos );
				break;
			}
		}
	}

	// ================================ VALUE ACCESS ================================

	public static void put( String key, ScriptValue storedObject ) {
		checkSelected();
		final ObjectMap data = (ObjectMap) store.get( currentName );
		// Stores a new ScriptValue built from the argument, not the caller's object itself.
		data.put( key, new ScriptValue( storedObject ) );
	}

	public static ScriptValue get( String key ) {
		checkSelected();
		final ObjectMap data = (ObjectMap) store.get( currentName );

		/// get data
		return (ScriptValue) data.get( key );
	}

	public static void remove( String key ) {
		checkSelected();
		final ObjectMap data = (ObjectMap) store.get( currentName );
		data.remove( key );
	}
}
