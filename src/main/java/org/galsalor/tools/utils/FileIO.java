/*
 * Utilities for moving text and bytes between files and streams, logging failures through Logs and
 * reporting them as boolean or null results instead of exceptions; only fileToString throws, with
 * FileNotFoundException for a missing or unreadable file. Copy requests flow from copy into
 * copyFile(File,File,boolean), which creates missing parent directories via parent() and hands
 * buffered streams to the byte-copy loop. No state is shared: each method opens its own streams,
 * and the stream-level copies close whatever they are given.
 */
package org.galsalor.tools.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.galsalor.tools.logging.Logs;

public class FileIO {

    /**
     * Opens the file in append mode; if opening throws FileNotFoundException the text is written
     * through stringToFile instead, and success stays false in that branch.
     */
    public static boolean appendStringToFile(String stringToAppend, File theFile){
	boolean success = false;

	try{
	    FileOutputStream out = new FileOutputStream(theFile,true);
	    out.write(stringToAppend.getBytes());
	    out.close();
	    success = true;
	}catch(FileNotFoundException e){
	    // of course if it's missing we should be appending to the new file
	    stringToFile(stringToAppend, theFile);
	} catch (IOException e) {
	    Logs.error(e);
	}

	return success;

    }


    /**
     * Copies without overwriting, so an existing destination file is logged and counted as a
     * failure.
     */
    public static final boolean copy(File src, File dest) {
	return copy(src, dest, false);
    }

    /**
     * Copies entire directories and their sub-directories
     *
     */

    public static final boolean copy(File src, File dest, boolean overwrite) {

	boolean success = true;

	if (!src.isDirectory()) { // simple copy file
	    return copyFile(src, dest, overwrite);
	} else { // recursive copy
	    // For a directory, copyFile only runs mkdirs on dest and its result is not counted;
	    // success reflects only the entries copied below.
	    copyFile(src, dest, overwrite);
	}
	
	// Get a listing of files...
	File[] dirListing = src.listFiles();
	
	// Copy the existing files to the new directory...
	for (int i=0; i<dirListing.length; i++) {
	    
	    File currentFile = dirListing[i];
	    File copyTo = new File(dest, currentFile.getName());
	    
	    if (currentFile.isDirectory()) {
		// Subdirectories recurse with the same overwrite flag; one failed entry sets success to
		// false, but the loop still copies the rest.
		if (!copy(currentFile, copyTo, overwrite)) {
		    success = false;
		}
	    } else if (currentFile.isFile()) {
		if (!copyFile(currentFile, copyTo, overwrite)) {
		    success = false;
		}
	    }
	} // for
		
	return success;
    }
    
    public static boolean copyFile(String originalFile, String copiedFile) {
	// Goes through copy, so a directory path is copied recursively and existing destinations are
	// never overwritten.
	return copy (new File(originalFile), new File(copiedFile));
    }

    public static boolean copyFile(File originalFile, File copiedFile,
				   boolean overwrite) {
	boolean success = false;

	if (!originalFile.isDirectory()) {
	    // parent() never returns null, so mkdirs can be attempted even for a bare relative name,
	    // which resolves to the working directory.
	    File parent = parent(copiedFile);
	    if (!parent.exists()) {
		parent.mkdirs();
	    }
	    
	    // make sure we'll be able to write it.
	    try {
		// An existing destination is replaced only when overwrite is true; otherwise a warning is
		// logged and false is returned.
		if (!copiedFile.exists() || overwrite) {
		    BufferedInputStream myInputStream = new 
			BufferedInputStream( new FileInputStream(originalFile));

		    BufferedOutputStream myOutputStream = new 
			BufferedOutputStream(new FileOutputStream(copiedFile));

		    success = copyFile(myInputStream, myOutputStream);
		    
		} else {
		    Logs.warn("problem copying file: destination file " +
						      "already exists: " + 
						      copiedFile.toString());
		}
	    } catch (Exception e) {
		// Any exception while opening the streams or copying is logged as a warning and yields
		// false.
		Logs.warn(e);
	    }
	} else {
	    copiedFile.mkdirs();
	}

	return success;
    }
    
    public static boolean copyFile (InputStream anInputStream, 
						OutputStream anOutputStream){
	boolean success = false;
	int byteFromFile;
	try {
	    // Copies one byte per read call; the buffered wrappers from copyFile(File,File,boolean)
	    // keep each call from reaching the disk.
	    while ((byteFromFile = anInputStream.read()) != -1){
		anOutputStream.write(byteFromFile);
	    }
	    // Both streams are closed here, so the caller must not use them afterward.
	    anOutputStream.close();
	    anInputStream.close();
	    success = true;
	} catch (IOException e) {
	    Logs.error(e);
	}

	return success;
    }
    
    
    public static boolean copyFile (Reader aReader, Writer aWriter){
	boolean success = false;
	int byteFromFile;
	try {
	    // Same loop as the stream version but per char, so the text passes through the Reader's
	    // and Writer's character encodings.
	    while ((byteFromFile = aReader.read()) != -1){
		aWriter.write(byteFromFile);
	    }
	    aWriter.close();
	    aReader.close();
	    success = true;
	} catch (IOException e) {
	    Logs.error(e);
	}

	return success;
    }
    
    public static String fileToString(File theFile)
	throws FileNotFoundException {
	// A missing or unreadable file is reported by throwing FileNotFoundException before any reader
	// is opened.
	if ((! theFile.exists()) || (!theFile.canRead())){
	    try{
		throw new FileNotFoundException("file was missing or "+
						"unreadable "+
						theFile.getPath());
	    } catch (Exception e) {
		throw new FileNotFoundException("file was missing or "+
						"unreadable ");
	    }
	}
	
	try{
	    FileReader fr = new FileReader(theFile);
	    BufferedReader br = new BufferedReader(fr);
	    StringBuffer currentFileBuffer = new StringBuffer();

	    try{
		String currentLine;
		// readLine drops each line terminator and a "\n" is appended, so "a\r\nb" comes back as
		// "a\nb\n", and an empty file gives "".
		while ((currentLine = br.readLine()) != null){
		    currentFileBuffer.append(currentLine);
		    currentFileBuffer.append("\n"); // re-append the missing line
		}
		br.close();
		             
	    } catch (java.io.IOException e) {
		// A read error is logged and null is returned, so callers must check for null as well as
		// catch the exception.
		Logs.error(e);
		try {
		    br.close();
		} catch (IOException f) {
		    return null;
		}
		return null;

	    }
	    return currentFileBuffer.toString();
	} catch (FileNotFoundException g) {
	    Logs.error(g);
	    return null;
	}
    }
    
    /**
     * Returns the parent directory of the file. If the path has no parent
     * this returns the root for absolute paths and the working directory
     * for relative ones.
     */
    public static final File parent(File file) {
	String dirname = file.getParent();
	    
	// For example, new File("notes.txt") has no parent, so the working directory from user.dir is
	// returned; an absolute path with no parent gives the root separator.
	if (dirname == null) {
	    if (file.isAbsolute()) {
		return new File(File.separator); // root
	    } else {
		return new File(System.getProperty("user.dir"));
	    }
	} 
	return new File(dirname);
    }
    
    public static boolean stringToFile(String fileContents, 
				       String absoluteFilePath) {
	return stringToFile(fileContents, new File(absoluteFilePath));
    }

    public static boolean stringToFile(String fileContents, File theFile){
	boolean success = false;

	// canWrite is false for a file that does not exist yet, so this writes only over an existing
	// writable file; otherwise it logs and returns false.
	if (theFile.canWrite()){
	    try{
		FileOutputStream fos = new FileOutputStream(theFile);
		// getBytes uses the platform default charset, the same one the FileReader in fileToString
		// uses to read the text back.
		fos.write(fileContents.getBytes());
		fos.close();
		success = true;
	    }catch(FileNotFoundException e){
		Logs.error(e);
	    }catch(IOException e){
		Logs.error(e);
	    }
	}else {
	    Logs.error("inadequate permissions to write file "+
					       theFile.toString());
	}

	return success;
    }
};
