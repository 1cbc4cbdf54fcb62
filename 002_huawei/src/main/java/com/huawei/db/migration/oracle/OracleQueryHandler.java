/*
 * Migrates a batch of statements one at a time and returns one output per input, in the same
 * order. Each statement is space-normalised and then validated, unless the bulk handler flag is
 * set. It is then passed through OraclePreQueryProcessing.doPreQueryChanges and split and
 * converted by OraclePatternHandler.doSplit. A failing statement is counted and logged, and its
 * input takes its place in the output, so one bad statement does not stop the batch.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OracleQueryHandler {
	private static final Logger logger = LogManager.getLogger(OracleQueryHandler.class);
	
	public List<String> doMigProcess(List<String> inputList, String fileName, List<?> patterns, List<?> splitterPatterns) {

		OraclePatternHandler objPatternHandler=new OraclePatternHandler();
		List<String> outputList = new ArrayList<>(10);
		// Numbers statements for log messages. An explicit position overrides the count, and later
		// statements continue from it, so q~#~7 followed by a plain statement gives positions 7
		// and then 8.
		int position = 0;
		String output = null;
		for(String input : inputList) {
			try {
				position += 1;

				// The input may carry its query position after "~#~"
				if(input.contains("~#~")) {
					String[] inputQry = input.split("~#~");
					if(inputQry.length > 1){
						input = inputQry[0];
						// A non-numeric position throws NumberFormatException, which the
						// RuntimeException branch below handles.
						position = Integer.parseInt( inputQry[1].trim() );
					}
				}

				String forInput = QueryConversionUtility.doRemoveExtraSpace(input);
				
				output = forInput;
				
				// Pre Migration validation will get execute if input query is not bulk
				boolean isProperInput = true;
				
				String unSupportedCheck=forInput;
				
				if( !OracleBulkHandler.isBulkHandlerFlag() ) {
					// preQueryValidator gets the unnormalised input, while supportedValidator gets
					// the space-normalised text.
					isProperInput=QueryConversionUtility.preQueryValidator(input);
					unSupportedCheck=QueryConversionUtility.supportedValidator(forInput);
				}
				
				// If supportedValidator returns a different string, the statement counts as
				// unsupported and that string becomes its output.
				if(unSupportedCheck.equals(forInput) && isProperInput) {
					output=forInput;
					forInput=OraclePreQueryProcessing.doPreQueryChanges(forInput);
					
					// This feature - need to handle only if group by clause exists
					if( forInput.matches("(?i)(.*)group\\s+by\\s+(cube|rollup|grouping\\s+sets)(.*)") )
					{
						// The rownum rewrites run only for GROUP BY CUBE, ROLLUP or GROUPING SETS
						// statements that mention rownum.
						if( QueryConversionUtility.containsCheck(forInput, "rownum") ) {
							forInput=OracleQueryKeywordReplacerExt.doReplaceColRownumFn(forInput);
							forInput=OracleQueryKeywordReplacerExt.doReplaceRownumFn(forInput);
						}
					}
					output=objPatternHandler.doSplit(forInput, patterns, splitterPatterns, position);
				}
				else
				{
					output=unSupportedCheck;
					forInput=unSupportedCheck;
					logger.info(MessageLoader.getMessage("preValidationInfo"), ".", " ", fileName, " ", MessageLoader.getMessage("queryPosInfo"), position);
				}
				
				outputList.add(output);
			} catch (MigrationServiceException e) {
				ErrorLoggerUtility.failedQryCnt();
				ErrorLoggerUtility.failedFileCnt(fileName);
				logger.error(MessageLoader.getMessage("queryProcessingError") + " " + fileName + " " + MessageLoader.getMessage("queryPosInfo") + position + IGaussDBConstants.NEW_LINE + "Error message :" + e.getMessage());
				// The statement is emitted as it stood, without the position suffix if the split
				// had already happened.
				outputList.add(input);
			} catch (RuntimeException e) {
				ErrorLoggerUtility.failedQryCnt();
				ErrorLoggerUtility.failedFileCnt(fileName);
				logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " " + MessageLoader.getMessage("queryProcessingError") + " " + fileName + " " + MessageLoader.getMessage("queryPosInfo") + position);
				outputList.add(input);
			}
			// Progress is printed for every statement, whether it failed or not.
			ProgressUtil.printProgress();
			
		}
		
		return outputList;
	}
}
