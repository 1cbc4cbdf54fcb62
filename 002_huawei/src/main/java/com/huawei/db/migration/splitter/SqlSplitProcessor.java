/*
 * Splits one SQL file into statement line ranges and writes them to a target file, as a task run
 * on a worker thread. run() detects the input's encoding, reads the file into an ANTLR character
 * stream, hands it to the splitter chosen by migration type, and writes each returned range string
 * on its own line to the output path in that same encoding. The target file is first created
 * through the OS-specific permission helper. In the finally block, closeStreams releases the
 * writer and stream, and then the shared progress tracker is asked to display progress.
 */
package com.huawei.db.migration.splitter;

import com.huawei.db.migration.common.handlers.FileHandler;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.SetFilePermission;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.List;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlSplitProcessor implements Runnable {

    private static Logger logger = LogManager.getLogger(SqlSplitProcessor.class);
    private Path inPath;
    private Path outPath;
    private String migrationType;


    public SqlSplitProcessor(Path inPath, Path outPath, String migrationType) {
        this.inPath = inPath;
        this.outPath = outPath;
        this.migrationType=migrationType;
    }

    @Override
    public void run() {
        String inputFile= inPath.toString();
        // The detected charset decodes the input and later encodes the output, so the range file
        // keeps the input file's encoding.
        String charsetName = new FileHandler().getEncodingFormat(new File(inputFile));
        CharStream inputStream = null;
        try {
            inputStream = CharStreams.fromFileName(inputFile, Charset.forName(charsetName));
        } catch (IOException e) {
            logger.error("IOException while opening the charstream on inputfile{}, exception is{}",inputFile,e.getMessage());
        }

        // The splitter is chosen per task from the migration type, which the factory matches
        // case-insensitively, so "bulk" and "BULK" get the same splitter.
        IStatementSplitter splitter=StatementSplitterFactory.createSplitter(migrationType);

        List<String> lineRangeList = splitter.generateStatementRange(inputStream);

        boolean isFileCreated = false;
        SetFilePermission filePer = new SetFilePermission();
        File targetFile = new File(outPath.toString());
        // The Windows helper is used when containsCheck finds "win" in the os.name system
        // property, and the Linux helper otherwise.
        if(QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win")){
            isFileCreated  = filePer.createFileWithPermissionInWin(targetFile.getPath());
        } else {
            isFileCreated = filePer.createFileWithPermissionInLinux(targetFile.getPath());
        }
        // A false result for a file that already exists is only logged. Writing still goes ahead
        // below as long as the file is writable.
        if(!isFileCreated &&  targetFile.exists()){
            logger.info("{} - File already exists/Failed to create target file",targetFile);
        }

        BufferedWriter writer=null;
        FileOutputStream fout=null;
        try {
            if(targetFile.exists() && targetFile.canWrite()) {
                // A FileOutputStream opened without append truncates an existing target, so a
                // rerun replaces earlier ranges instead of adding to them.
                fout = new FileOutputStream(targetFile);
                writer = new BufferedWriter(new OutputStreamWriter(fout, charsetName));
                for(String lineRange : lineRangeList){
                    writer.write(lineRange);
                    writer.newLine();
                }
                writer.flush();
            }else{
                logger.error("Target File :"+targetFile+" has no write permissions");
            }
        }catch (UnsupportedEncodingException e) {
            logger.error("Exception while writing data to out file{}, exception is: {}",outPath,e.getMessage());
        }catch (FileNotFoundException e) {
            logger.error("Exception while writing data to out file{}, exception is: {}",outPath,e.getMessage());
        }catch (IOException e) {
            logger.error("Exception while writing data to out file{}, exception is: {}",outPath,e.getMessage());
        } finally{
            // This runs whether or not writing succeeded, so a failed write still counts toward
            // the progress display.
            closeStreams(writer,targetFile,fout);
            SplitterProgressUtil.getInstance().displayProgress();
        }
    }

    /**
     * Closes the writer before the raw stream, each in its own try, so a failure closing one still
     * lets the other be closed. Either may be null when the target was not writable.
     */
    private void closeStreams(BufferedWriter writer,File file,FileOutputStream fout) {

        try {
            if (writer != null)
                writer.close();
        } catch (IOException e) {
            logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " IOException occurred. "
                    + MessageLoader.getMessage("writeError") + " " + file.getName());
        }
        try {
            if (fout != null)
                fout.close();
        } catch (IOException e) {
            logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " IOException occurred. "
                    + MessageLoader.getMessage("writeError") + " " + file.getName());
        }
    }

}
