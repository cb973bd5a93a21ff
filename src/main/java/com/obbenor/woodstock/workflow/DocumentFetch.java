/*
 * Command-line tool that copies documents, looked up by id, into local files. main checks the
 * option and then either fetches one id into a given file or reads ids from a file, one per line,
 * and fetches each into an output directory. fetchDocument copies the document's input stream byte
 * by byte. Each failure is printed and the run goes on with the next id.
 */
package com.obbenor.woodstock.workflow;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Fetches documents by document id to files, either a single id or
 * a list of ids read from a file.
 */
public class DocumentFetch {
    
    public static void main(String[] args) {
        DocumentFetch docFetch = new DocumentFetch();
        
        // Exactly three arguments are required and the first must be -d or -f; anything else
        // prints the usage and returns without fetching.
        if (args.length != 3 || (!args[0].equals("-d") && !args[0].equals("-f"))) {
            docFetch.printUsage();
            return;
        }
            
        if (args[0].equals("-d")) {
            String docId = args[1];
            String outputFile = args[2];
            
            docFetch.fetchDocument(docId, outputFile);
        } else {
            String docIdFile = args[1];
            String outputDir = args[2];
            
            ArrayList<String> docIdList = docFetch.readDocIdsFromFile(docIdFile);
            for (int i = 0; i < docIdList.size(); i++) {
                String docId = docIdList.get(i);
                // Each id gets its own file, e.g. id 123 with outputDir /tmp becomes
                // /tmp/doc_123.dat on Unix; a duplicate id in the list writes the same file again
                // and replaces it.
                String outputFile = outputDir + File.separator + "doc_" + docId + ".dat";
                docFetch.fetchDocument(docId, outputFile);
            }
        }
        
        return;
    }
    
    private void fetchDocument(String docId, String outputFile) {
        Document srcDoc = null;
        
        BufferedInputStream in = null; 
        BufferedOutputStream out = null; 
        
        System.out.println("Document id=" + docId);
        System.out.println("Output file Name=" + outputFile);
        
        try {
            // Constructing the Document is the lookup; if it throws, the method returns before any
            // output file is opened.
            srcDoc = new Document(docId);
        } catch (Exception ex) {
            System.out.println("Error in fetch document for docId " + docId + ". Exception: " + ex.getMessage());
            return;
        }
        
        try {
            in = new BufferedInputStream(srcDoc.getInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int data;
            // read returns -1 at end of stream; the buffered wrappers mean most single-byte reads
            // and writes touch memory rather than the underlying streams.
            while ((data = in.read() ) != -1 ) {
                out.write( data );
            }
        } catch (Exception ex) {
            // Failures while opening or copying are printed, not rethrown, so a list run continues
            // with the next id and a partly written file may remain.
            System.out.println(ex.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be flushed and closed.
            if ( in != null ) {
                try {
                    in.close();
                } catch (Exception ex) {
                    System.out.println("Error in closing input stream. Exception: " + ex.getMessage());
                }
            }

            if ( out != null ) {
                try {
                    out.close();
                } catch (Exception ex) {
                    System.out.println("Error in closing output stream. Exception: " + ex.getMessage());
                }
            }
        }
    }
    
    private ArrayList<String> readDocIdsFromFile(String inputFile) {
        ArrayList<String> list = new ArrayList<String>();
        
        File file = new File(inputFile);
        BufferedReader reader = null;
 
        try {
            reader = new BufferedReader(new FileReader(file));
            String text = null;
 
            while ((text = reader.readLine()) != null) {
                // Blank lines are skipped and ids are trimmed, so a line of ' 42 ' is read as
                // '42'.
                if (text.trim().isEmpty()) {
                    continue;
                }
                
                list.add(text.trim());
            }
        } catch (FileNotFoundException ex) {
            // A missing or unreadable file yields an empty or partial list instead of an
            // exception, so main fetches nothing or only the ids read so far.
            System.out.println("File " + inputFile + " is not found. Exception: " + ex.getMessage());
        } catch (Exception ex) {
            System.out.println("Error in reading file " + inputFile + ". Exception: " + ex.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                System.out.println("Error in closing input file. Exception: " + ex.getMessage());
            }
        }
        
        System.out.println("Read " + list.size() + " doc Ids from " + inputFile);
        
        return list;
    }
    
    private void printUsage() {
        System.err.println("Usage: documentFetch.[sh | cmd] [-d | -f] arg1 arg2");
        System.err.println("       Where option is -d or -f");
        System.err.println("       For option -d, arg1 is the document id and arg2 is file name with full path to store the document");
        System.err.println("       For option -f, arg1 is the file name with a list of document ids, each line for one id");
        System.err.println("                      arg2 is the directory name with full path for the files to store those documents");
    }
}
