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
import java.util.Date;

import org.galsalor.tools.logging.Logs;

/**
 * Same helpers as FileIO, plus size and filtered recursive delete.
 */
public class FileTools {

    /**
     * Deletable only when both tests pass. The date test passes when the file was modified after
     * oldestDate, and a null date skips it.
     */
    public static boolean isDeletable(File file, Date oldestDate, long largestSize){
	boolean olderThanTest = false;
	boolean largerThanTest = false;

	if (oldestDate != null){
	    if (file.lastModified() > oldestDate.getTime()){
		olderThanTest = true;
	    }
	}else{
	    olderThanTest = true; // no time setting so don't test
	}

	// Any negative largestSize skips the size test. Otherwise the file must be strictly larger:
	// with largestSize 100, a 150-byte file passes and a 100-byte file does not; with 0, any
	// non-empty file passes.
	if (largestSize > -1){
	    if (file.length() > largestSize){
		largerThanTest = true;
	    }else{
		largerThanTest = false;
	    }
	}else {
	    largerThanTest = true; // no largest size setting so don't test
	}

	if (olderThanTest && largerThanTest){
	    return true;
	}else{
	    return false;
	}
    }

    /**
     * Recursive byte total of all files below; a missing path counts 0 and a directory adds
     * nothing of its own.
     */
    public static long getSize(File theFile){
	if (!theFile.exists()){
	    return 0;
	}

	if (!theFile.isDirectory()){

	    return theFile.length();
	}else{
	    long size = 0;
	    File[] theDirectory = theFile.listFiles();
	    for (int i=0; theDirectory != null && i < theDirectory.length; i++){
		size += getSize(theDirectory[i]);
	    }
	    return size;
	}
    }

public static boolean appendStringToFile(String stringToAppend, File theFile){
	boolean success = false;

	try{
	    FileOutputStream out = new FileOutputStream(theFile,true);
	    // Closing os flushes the 1000-byte buffer and closes out too.
	    BufferedOutputStream os = new BufferedOutputStream(out,1000);
	    os.write(stringToAppend.getBytes());
	    os.close();
	    success = true;
	}catch(FileNotFoundException e){
	    // of course if it's missing we should be appending to the new file
	    stringToFile(stringToAppend, theFile);
	} catch (IOException e) {
	    Logs.error(e);
	}

	return success;

    }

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
	    copyFile(src, dest, overwrite);
	}
	
	// Get a listing of files...
	File[] dirListing = src.listFiles();
	
	// Copy the existing files to the new directory...
	for (int i=0; i<dirListing.length; i++) {
	    
	    File currentFile = dirListing[i];
	    File copyTo = new File(dest, currentFile.getName());
	    
	    if (currentFile.isDirectory()) {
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
	return copy (new File(originalFile), new File(copiedFile));
    }

    public static boolean copyFile(File originalFile, File copiedFile,
				   boolean overwrite) {
	boolean success = false;

	if (!originalFile.isDirectory()) {
	    // getParentFile() is null for a bare relative name, and then no directories are created.
	    File parent = copiedFile.getParentFile();
	    if (parent != null && !parent.exists()) {
		parent.mkdirs();
	    }
	    
	    // make sure we'll be able to write it.
	    try {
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
		// Unlike FileIO, which warns, failures here are logged as errors.
		Logs.error(e);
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
	    while ((byteFromFile = anInputStream.read()) != -1){
		anOutputStream.write(byteFromFile);
	    }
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

    public static boolean delete(String fileLocation) 
        throws IOException, SecurityException {

        // A null path returns false without touching the file system.
        if (fileLocation == null) {
            return false;
        }
        File theFile = new File(fileLocation);
        // A null date and -1 turn off both filters, so every file counts as deletable.
        return delete(theFile, null, -1);
    }

    public static boolean delete (File file)
        throws IOException, SecurityException{
        return delete (file,null, -1);
    }
    
    /** 
     * Will delete the file/directory and recursively delete contents as well.
     * @param theFile - the file to delete.
     * @param oldestDate - of the files to delete
     * @param largestSize - of the files to delete
     *
     * @return false only if deleteSome() reports -1 for theFile, i.e. a
     * directory was left non-empty without anything counted as deleted.
     */
    public static boolean delete(File theFile, Date oldestDate, long largestSize) 
        throws IOException, SecurityException{
        // Zero deletions still counts as success; only -1 maps to false.
        if (deleteSome(theFile, oldestDate, largestSize, -1) > -1){
            return true;
        }else{
            return false;
        }
    }
    
    /** 
     * Will delete the file/directory and recursively delete some files as well.
     * It stops once the number of deletions reaches maxDeletions.
     * @param theFile - the file to delete.
     * @param oldestDate - of the files to delete
     * @param largestSize - of the files to delete
     * @param maxDeletions - the most files to delete, -1 for no limit
     *
     * @return the number of files deleted (could be 0), or -1 if a
     * directory was left non-empty with nothing deleted from it
     */
    public static int deleteSome(File theFile, Date oldestDate, 
                                 long largestSize, int maxDeletions) 
        throws IOException, SecurityException{
        
        /* This method calls itself on each entry of a directory.
         * Files are tested with isDeletable() and deleted if they pass;
         * a directory is only deleted once it is empty.
         */
        if (!theFile.isDirectory()){
            try{
                // A file counts 1 only when delete() succeeds. If it fails the filter or the
                // delete, it counts 0.
                if (isDeletable(theFile, oldestDate, largestSize)){
                    if (theFile.delete()){
                        return 1;
                    }else{
                        return 0;
                    }
                }else {
                    return 0;
                }
            }catch (SecurityException e){
                Logs.error(e);
                // Rethrown with only the original's toString() as the message; the cause is not
                // attached.
                throw new SecurityException(e.toString());
            }
        }
        File[] theDirectory = theFile.listFiles();
        int deletedFiles = 0;
        // delete each file inside the directory
        for (int i=0; i < theDirectory.length; i++){
            // Checked before each entry. With maxDeletions 3, once 3 files are gone the method
            // returns 3 and leaves the remaining entries and this directory in place. With -1 it
            // never stops early.
            if (maxDeletions > -1 && deletedFiles >= maxDeletions){
                return deletedFiles;
            }
            try{
                // The child gets the remaining budget, e.g. 5 allowed with 2 done passes 3. With
                // -1, -1 minus a count stays negative, so the budget stays unlimited.
                // a child's -1 (left non-empty, nothing deleted) adds nothing
                deletedFiles += Math.max(0, deleteSome(theDirectory[i],
                                           oldestDate,
                                           largestSize, 
                                           maxDeletions - deletedFiles));
            }catch (IOException e){
                Logs.error(e);
                throw new IOException(e.toString());
            }catch (SecurityException e){
                throw new SecurityException(e.toString());
            }
        }
        try {
            // The directory is only removed once it is empty. Its own removal is not counted, and
            // the delete() result is ignored.
            if (theFile.listFiles().length == 0){
                theFile.delete();
                return deletedFiles;
            }else {
                
                if (deletedFiles != 0){
                    // the directory stays, but report what was deleted in it
                    return deletedFiles;
                }else{
                    // -1 means the directory remains non-empty and nothing under it was counted.
                    return -1;
                } 
            }
        }catch (SecurityException e){
            Logs.error(e);
            throw new SecurityException(e.toString());
        }
    }

    public static String fileToString(File theFile)
	throws FileNotFoundException {
	// The pre-check turns a missing or unreadable file into FileNotFoundException; later read
	// errors return null.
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
		while ((currentLine = br.readLine()) != null){
		    currentFileBuffer.append(currentLine);
		    currentFileBuffer.append("\n"); // re-append the missing line
		}
		br.close();
		             
	    } catch (java.io.IOException e) {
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

    public static boolean stringToFile(String fileContents, 
				       String absoluteFilePath) {
	return stringToFile(fileContents, new File(absoluteFilePath));
    }

    public static boolean stringToFile(String fileContents, File theFile){
	boolean success = false;

	// canWrite() is false for a nonexistent file, so only existing writable files are replaced.
	if (theFile.canWrite()){
	    try{
		FileOutputStream fos = new FileOutputStream(theFile);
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
