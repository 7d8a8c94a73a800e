/*
 * Reads java.util.Properties from a plain file or from one zip entry, and writes them back into a
 * zip. Both loaders parse the same source twice, first as XML and then as key=value text, and keep
 * the XML result when it is non-empty. They log through FL instead of throwing and return an empty
 * Properties on failure. storePropertiesToZip moves the archive to a temp file and rebuilds it at
 * the original path.
 */
package com.norroren.properties;

import com.bosphere.filelogger.FL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class PropertiesLoader
{
	
	private static final String TAG = "PropertiesLoader";
	
	/**
	 * Try to load properties out of the {@link File} (supports manual and xml
	 * formats)
	 * 
	 * @param propFile
	 *            properties of the {@link File}
	 * @return properties if found anything or empty properties, never null!
	 */
	public static Properties loadPropertiesFromFile(File propFile)
	{
		
		InputStream propsIS = null;
		Properties xmlprops = new Properties();
		Properties nxmlprops = new Properties();
		Properties ret = new Properties();
		
		if (propFile != null)
		{
			try
			{
				propsIS = new FileInputStream(propFile);
				xmlprops.loadFromXML(propsIS);
				propsIS.close();
			}
			catch (InvalidPropertiesFormatException e)
			{
				// ignore, the file may be in the non-xml format
			}
			catch (FileNotFoundException e)
			{
				FL.w(TAG, "Failed to load properties from file : Properties file not found");
				return ret;
			}
			catch (IOException e)
			{
				// ignore
			}
			
			try
			{
				// The file is reopened because the XML attempt has consumed or closed the first
				// stream.
				propsIS = new FileInputStream(propFile);
				nxmlprops.load(propsIS);
				propsIS.close();
			}
			catch (FileNotFoundException e)
			{
				FL.w(TAG, "Failed to load properties from file : Properties file not found");
				return ret;
			}
			catch (IOException e)
			{
				// ignore
			}
			
			if (xmlprops.isEmpty() && nxmlprops.isEmpty())
			{
				FL.w(TAG, "Failed to load properties from file : Invalid properties format or empty");
				return ret;
			}
			else
			{
				// Text parsing of an XML file still yields junk keys from its tag lines, so the
				// XML result is chosen whenever it has entries; a plain a=1 file fails XML parsing
				// and returns {a=1}.
				ret = xmlprops.isEmpty() ? nxmlprops : xmlprops;
				FL.d(TAG, "Properties successfully loaded");
				return ret;
			}
		}
		return ret;
	}
	
	/**
	 * Try to load properties out of an entry of a zip file (supports manual and xml
	 * formats)
	 * 
	 * @param zipPath
	 *            path of the zip file
	 * @param entryName
	 *            name of the properties entry in the zip file
	 * @return properties if found anything or empty properties, never null!
	 */
	public static Properties loadPropertiesFromZip(String zipPath, String entryName)
	{
		
		InputStream propsIS = null;
		Properties xmlprops = new Properties();
		Properties nxmlprops = new Properties();
		Properties ret = new Properties();
		
		try
		{
			ZipFile zipfile = new ZipFile(new File(zipPath));
			
			try
			{
				ZipEntry propsEntry = zipfile.getEntry(entryName);
				
				// A missing entry is raised as FileNotFoundException so the inner catch below logs
				// it and ret stays empty.
				if (propsEntry == null)
				{
					throw new FileNotFoundException();
				}
				else
				{
					try
					{
						propsIS = zipfile.getInputStream(propsEntry);
						xmlprops.loadFromXML(propsIS);
						propsIS.close();
					}
					catch (IOException e)
					{
						// ignore
					}
					
					try
					{
						propsIS = zipfile.getInputStream(propsEntry);
						nxmlprops.load(propsIS);
						propsIS.close();
					}
					catch (IOException e)
					{
						// ignore
					}
					
					if (xmlprops.isEmpty() && nxmlprops.isEmpty())
					{
						// InvalidPropertiesFormatException extends IOException, so the inner catch
						// takes it and zipfile.close() still runs.
						throw new InvalidPropertiesFormatException("Invalid properties format or empty");
					}
					else
					{
						ret = xmlprops.isEmpty() ? nxmlprops : xmlprops;
						FL.d(TAG, "Properties successfully loaded");
					}
				}
			}
			catch (FileNotFoundException e)
			{
				FL.w(TAG, "Failed to load properties from file : Properties file not found");
			}
			catch (InvalidPropertiesFormatException e)
			{
				FL.w(TAG, "Failed to load properties from file : Invalid properties format or empty");
			}
			
			zipfile.close();
		}
		catch (ZipException e)
		{
			// Caught ahead of the IOException handler because ZipException is one of its
			// subclasses; failures to open the archive land in these two handlers.
			FL.w(TAG, "Failed access zipFile : ZipException occured");
			e.printStackTrace();
		}
		catch (IOException e)
		{
			FL.w(TAG, "Failed access zipFile : IOException occured");
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static boolean storePropertiesToZip(File oldZip, String zipEntryName, Properties props)
	{
		
		try
		{
			// createTempFile only reserves a unique name; deleting it frees that name as the
			// rename target for the original archive.
			File newTempZip = File.createTempFile(oldZip.getName(), null);
			
			newTempZip.delete();
			
			boolean renameOk = oldZip.renameTo(newTempZip);
			
			if (!renameOk)
			{
				FL.w(TAG, "Moving to temp file failed");
				return false;
			}
			byte[] buf = new byte[1024];
			
			// From here the old contents are read from the temp path while the rebuilt archive is
			// written to the original path.
			ZipInputStream zipFileIS = new ZipInputStream(new FileInputStream(newTempZip));
			ZipOutputStream zipFileOS = new ZipOutputStream(new FileOutputStream(oldZip));
			
			ZipEntry oldZipEntry = null;
			boolean isPropListEntry = false;
			while ((oldZipEntry = zipFileIS.getNextEntry()) != null)
			{
				
				// Names match ignoring case, and the replacement is written under zipEntryName as
				// passed, so a stored APP.PROPERTIES becomes app.properties when that is the
				// argument.
				if (oldZipEntry.getName().equalsIgnoreCase(zipEntryName))
				{
					FL.d(TAG, "Props file found, updating");
					ZipEntry ze = new ZipEntry(zipEntryName);
					zipFileOS.putNextEntry(ze);
					
					isPropListEntry = true;
					// store leaves the stream open, so the entry can still be closed and later
					// entries written.
					props.store(zipFileOS, null);
					
					zipFileOS.closeEntry();
				}
				else
				{
					// Only the name is carried over; the new entry gets fresh metadata and its
					// bytes are compressed again as they are copied.
					ZipEntry ze = new ZipEntry(oldZipEntry.getName());
					zipFileOS.putNextEntry(ze);
					
					int length;
					
					while ((length = zipFileIS.read(buf)) > 0)
					{
						zipFileOS.write(buf, 0, length);
					}
					
					zipFileOS.closeEntry();
				}
			}
			
			if (!isPropListEntry)
			{
				FL.d(TAG, "No props file found, writing new props file");
				
				ZipEntry ze = new ZipEntry(zipEntryName);
				zipFileOS.putNextEntry(ze);
				
				props.store(zipFileOS, null);
				zipFileOS.closeEntry();
			}
			
			zipFileIS.close();
			
			// The temp copy is deleted only after every entry has been copied; any IOException
			// before this returns false.
			newTempZip.delete();
			zipFileOS.close();
			
			return true;
		}
		catch (IOException e)
		{
			FL.w(TAG, "Error while storing poperties");
			return false;
		}
	}
}
