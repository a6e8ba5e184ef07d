/*
 * Persists game progress and the sound and music flags in an RMS record store as one 3-byte
 * record: a byte followed by two booleans. The constructor sets defaults and loads; if loading
 * fails for any reason, it appends a new record holding the current field values. recordId links
 * the loaded or created record to save, which overwrites that record in place, so save relies on
 * one of those having run first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData
{
	// game progress
	public byte progress = 0;

	// flags
	public boolean soundEnabled = false;
	/**
	 * setDefaults runs in the constructor and sets this to true.
	 */
	public boolean musicEnabled = false;

	/** default constructor */
	public SaveData()
	{
		setDefaults();
		recordName = "nvbs.ini";
		if(!load())
			createRecord();
	}

	/** sets the default options */
	private void setDefaults()
	{
		progress = 0;
		soundEnabled = false;
		musicEnabled = true;
	}

	/** loads the options */
	private boolean load()
	{
		boolean success = true;
		RecordStore rs = null;
		RecordEnumeration renum = null;
		int numRecords = 0;

		try
		{
			// Passing true creates the store if it does not exist yet, so a first run reaches the
			// zero-record case below.
			rs = RecordStore.openRecordStore(recordName , true );
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
			return false;
		}

		try
		{
			numRecords = rs.getNumRecords();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
			success = false;
		}

		if(numRecords > 0)
		{

			try
			{
				renum = rs.enumerateRecords(null, null, false);
			}
			catch (RecordStoreException rse)
			{
				System.out.println(rse);
				rse.printStackTrace();
				success = false;
			}

			try
			{
				// Every record is read in turn, so with several records the fields and recordId
				// come from whichever record the enumeration returns last.
				while (renum.hasNextElement())
				{

					int id = renum.nextRecordId();

					ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(id));
					DataInputStream dis = new DataInputStream(bais);
					try
					{
						recordId = id;
						progress = dis.readByte();
						soundEnabled = dis.readBoolean();
						musicEnabled = dis.readBoolean();

					}
					catch (EOFException eofe)
					{
						System.out.println(eofe);
						eofe.printStackTrace();
						// A record shorter than 3 bytes fails here, possibly after some fields
						// were already overwritten.
						success = false;
					}

				}
			}
			catch (RecordStoreException rse)
			{
				System.out.println(rse);
				rse.printStackTrace();
				success = false;
			}
			catch (IOException ioe)
			{
				System.out.println(ioe);
				ioe.printStackTrace();
				success = false;
			}
		}
		else
		{
			// An empty store counts as a failure so that the constructor creates the first record.
			success = false;
		}

		try
		{
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
			success = false;
		}

		return success;
	}


	private String recordName;
	private int recordId;

	/** saves the options */
	public final void save()
	{
		int id = recordId;
		RecordStore rs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);


		try
		{
			rs = RecordStore.openRecordStore(recordName, true );
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
			return;
		}
		try
		{

			// Progress is forced to 1 on every save, both in the field and in the stored byte.
			progress = 1;

			dos.writeByte(progress);
			dos.writeBoolean(soundEnabled);
			dos.writeBoolean(musicEnabled);

			dos.flush();
		}
		catch (IOException ioe)
		{
			System.out.println(ioe);
			ioe.printStackTrace();
		}
		byte[] record = baos.toByteArray();
		try
		{
			// Overwrites the record whose id came from load or createRecord; it does not add a new
			// one.
			rs.setRecord(id, record, 0, record.length);
			baos.reset();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
		}
		try
		{
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
		}
	}

	/** creates the save data */
	private void createRecord()
	{

		RecordStore rs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int id = 0;

		try
		{
			rs = RecordStore.openRecordStore(recordName, true );
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
			return;
		}
		try
		{
			try
			{
				// Taken before addRecord so that recordId matches the id the store assigns to the
				// new record.
				id = rs.getNextRecordID();
			}
			catch (RecordStoreException rse)
			{
				System.out.println(rse);
				rse.printStackTrace();
			}

			recordId = id;

			dos.writeByte(progress);
			dos.writeBoolean(soundEnabled);
			dos.writeBoolean(musicEnabled);

			dos.flush();
		}
		catch (IOException ioe)
		{
			System.out.println(ioe);
			ioe.printStackTrace();
		}
		byte[] record = baos.toByteArray();
		try
		{

			rs.addRecord(record, 0, record.length);
			baos.reset();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
		}
		try
		{
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
		}
	}


}
