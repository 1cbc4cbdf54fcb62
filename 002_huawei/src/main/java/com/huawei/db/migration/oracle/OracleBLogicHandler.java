/*
 * Walks a file's PL/SQL objects in order, and for each one picks a conversion by the first
 * "oracle-BLOGIC" type that matches it. A routine goes through pre-changes, a header rewrite,
 * query conversion statement by statement, and post-changes. Package specifications and bodies are
 * first scanned over literal-masked text, and their declarations and members are recorded into the
 * static OracleMigrationService maps before any output is built. A package body is cut into
 * members by a small token scanner that follows BEGIN, CASE and END nesting and brackets. Since
 * those maps outlive each object, names, grants and types recorded early in a run shape the
 * conversion of later objects.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.database.bo.IBulkSplitPatternsBO;
import com.huawei.db.migration.database.bo.IQueryPatternsBO;
import com.huawei.db.migration.database.bo.IQuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.parser.GenericJSONParser;
import com.huawei.db.migration.services.OracleMigrationService;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.FeatureLoaderExtended;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.OraclePropertyConstants;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.QueryUtilityExt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts the Oracle PL/SQL objects of a BLogic run: procedures, functions, triggers, anonymous
 * blocks, package specifications and bodies, and GRANT EXECUTE statements on packages. Where the
 * target has no packages (GaussDB A, or GaussDB T with supportPkgSplitDBT), a package body is split
 * into standalone functions and procedures named pkg#member (pkg.member with pkgSchemaNaming). The
 * package data goes into the OracleMigrationService maps, which the post-processing pass reads to
 * rewrite package variables and to add grants. The output list has one entry per input, in order.
 */
public class OracleBLogicHandler {
	private static final Logger logger = LogManager.getLogger(OracleBLogicHandler.class);

	/**
	 * Names of the "oracle-BLOGIC" pattern types, and of the "oracle-blogic-splitter" type whose
	 * statements go through OracleQueryMigrationService.
	 */
	private static final String PACKAGE_BODY = "Package Body";
	private static final String PACKAGE_SPEC = "Package Specification";
	private static final String PROC_FUNC = "Procedure or Function";
	private static final String TRIGGER = "Trigger";
	private static final String ANONYMOUS_BLOCK = "Anonymous Block";
	private static final String GRANT_STMT = "Grant";
	private static final String QUERY = "Query";

	/**
	 * Words (with quote placeholders), semicolons and brackets of a text whose literals are masked.
	 */
	private static final Pattern TOKEN_PAT = Pattern.compile("[\\w$#]+|[;()]");
	/**
	 * Comment markers are dropped from tokens and declarations, because TOKEN_PAT would otherwise
	 * read #S#1#E# as a word.
	 */
	private static final Pattern COMMENT_MARKER = Pattern.compile("#S#\\d+#E#");
	/**
	 * The first IS, AS, DECLARE or BEGIN ends the header of a routine or trigger, so DML words of a
	 * trigger header (BEFORE INSERT OR UPDATE) are not taken as statements.
	 */
	private static final Pattern BODY_START_PAT = Pattern.compile("(?i)(?<![\\w$#])(?:is|as|declare|begin)(?![\\w$#])");
	/**
	 * The lookbehind excludes a preceding dot, so a qualified name such as t.update is not taken
	 * as the start of a statement.
	 */
	private static final Pattern QUERY_START_PAT = Pattern
			.compile("(?i)(?<![\\w$#.])(?:select|insert|update|delete|merge|with)(?![\\w$#])");
	/**
	 * Group 2 is the name, possibly schema-qualified and quoted, such as "HR" . "P1";
	 * doRecordRoutine strips its spaces and quotes.
	 */
	private static final Pattern ROUTINE_NAME_PAT = Pattern.compile("(?i)(?<!\\w)create\\s+(?:or\\s+replace\\s+)?"
			+ "(?:(?:non)?editionable\\s+)?(function|procedure)\\s+(\"?\\w+\"?(?:\\s*\\.\\s*\"?\\w+\"?)?)");
	/**
	 * Group 1 is the name as written. Group 2 is present only when a '(' follows, and it marks
	 * where handleGrant reads the parameter list.
	 */
	private static final Pattern CREATED_ROUTINE_PAT = Pattern.compile(
			"(?i)(?<!\\w)create\\s+(?:or\\s+replace\\s+)?(?:function|procedure)\\s+([\\w$#.\"]+)\\s*(\\()?");
	/**
	 * Group 1 is the object and group 2 the grantee list up to the ';', without WITH GRANT OPTION.
	 * For example, GRANT EXECUTE ON hr.pkg TO u1, u2 WITH GRANT OPTION; gives hr.pkg and u1, u2.
	 */
	private static final Pattern PKG_GRANT_PAT = Pattern.compile("(?i)(?<!\\w)grant\\s+execute\\s+on\\s+"
			+ "(\"?\\w+\"?(?:\\s*\\.\\s*\"?\\w+\"?)?)\\s+to\\s+(.*?)\\s*(?:with\\s+grant\\s+option\\s*)?;");
	/**
	 * Anchored with ^, so it matches only a declaration piece that begins with FUNCTION or
	 * PROCEDURE, never a call.
	 */
	private static final Pattern MEMBER_DECL_PAT = Pattern.compile("(?i)^(function|procedure)\\s+(\"?\\w+\"?)");
	/**
	 * Matches TYPE, SUBTYPE and CURSOR declarations; group 1 is the declared name.
	 */
	private static final Pattern LOCAL_DECL_PAT = Pattern.compile("(?i)^(?:sub)?(?:type|cursor)\\s+(\\w+)");

	private final GenericJSONParser jsonParser = new GenericJSONParser();

	/**
	 * The three pattern lists are loaded together on first use by loadQueryPatterns and are then
	 * kept for the handler's life.
	 */
	private List<IBulkSplitPatternsBO> bLogicSplitter = null;

	private List<IQueryPatternsBO> queryPatterns = null;

	private List<IQuerySplitterPatternsBO> querySplitterPatterns = null;

	/**
	 * A word of a masked PL/SQL text, upper-cased, with its position.
	 */
	private static final class Token {
		/**
		 * word is upper-cased for comparison. start and end index the masked text, so text is
		 * always cut from that text and never from the unmasked input.
		 */
		private final String word;
		private final int start;
		private final int end;

		private Token(String word, int start, int end) {
			this.word = word;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Converts each PL/SQL object of a file.
	 *
	 * @param inputList the objects of the file, each ending in "END ...; /"
	 * @param fileName the input file
	 * @param bLogicPatterns the "oracle-BLOGIC" patterns (IBulkSplitPatternsBO) naming the object types
	 * @return one converted entry per input; a failed entry keeps its input
	 */
	public List<String> doBLogicProcess(List<String> inputList, String fileName, List<?> bLogicPatterns) {
		List<String> outputList = new ArrayList<>(inputList.size());
		// The list is taken as IBulkSplitPatternsBO without a check, and findMigrationType reads
		// its elements as such.
		List<IBulkSplitPatternsBO> bLogicTypes = (List<IBulkSplitPatternsBO>) bLogicPatterns;
		// Held outside the try so the catch can add the raw text of the failing entry, which keeps
		// the output one to one with the input.
		String input = null;
		for (int position = 0; position < inputList.size(); position++) {
			try {
				input = inputList.get(position);
				// The whitespace-collapsed text is converted, but on failure the uncollapsed
				// original is kept.
				outputList.add(doMigrateObject(fileName, position, QueryConversionUtility.doRemoveExtraSpace(input),
						bLogicTypes));
			} catch (RuntimeException e) {
				handleException(e, fileName, position);
				outputList.add(input);
			}
			// Progress is reported for every entry, whether it failed or not.
			ProgressUtil.printProgress();
		}
		return outputList;
	}

	/**
	 * One failure counts as a processed query and as a failed query, and it marks the file as failed.
	 */
	private void handleException(Exception e, String fileName, int position) {
		ErrorLoggerUtility.updateQryCnt();
		ErrorLoggerUtility.failedQryCnt();
		ErrorLoggerUtility.failedFileCnt(fileName);
		// Positions are reported one-based.
		logger.error(ErrorLoggerUtility.getExceptionDetails(e)
				+ " Error occurred while processing input in BLogic Migration. " + fileName + " "
				+ MessageLoader.getMessage("queryPosInfo") + (position + 1));
	}

	/**
	 * Converts one object according to the first "oracle-BLOGIC" type that finds it. An object of no
	 * known type gets only the BLogic pre-changes.
	 */
	private String doMigrateObject(String fileName, int position, String input, List<IBulkSplitPatternsBO> types) {
		String output;
		// An empty result means that no type matched.
		String migrationType = QueryUtilityExt.findMigrationType(types, "", input);
		if (GRANT_STMT.equals(migrationType) || migrationType.isEmpty()) {
			// A statement without "END ...; /", such as a GRANT, shares its entry with the object
			// after it: the statement is converted alone and the rest as an object of its own.
			Map<String, String> quoteMap = new LinkedHashMap<>(10);
			// Masking keeps a ';' inside a literal from ending the leading statement early.
			String masked = QueryConversionUtility.getSingleDoubleQuoteMap(input, quoteMap);
			// Index just after the first top-level ';', or the text length when there is none.
			int end = getStatementEnd(masked, 0);
			String rest = QueryConversionUtility.getRplFromMap(masked.substring(end), quoteMap,
					IGaussDBConstants.QUOTE_PATTERN);
			// The entry is split only when the remainder is itself a known object. Otherwise the
			// whole entry goes to the switch below, so a lone GRANT reaches handleGrant whole.
			if (!QueryUtilityExt.findMigrationType(types, "", rest).isEmpty()) {
				String statement = QueryConversionUtility.getRplFromMap(masked.substring(0, end), quoteMap,
						IGaussDBConstants.QUOTE_PATTERN);
				// The leading statement gets the pre-changes when it has no type, or is recorded
				// as a package grant when it is a GRANT.
				output = migrationType.isEmpty() ? doPreChanges(statement) : handleGrant(statement, true);
				// Returns early, so the remainder is recorded by the recursive call's own
				// doRecordPackageUse; the remainder may itself start with another loose statement.
				return output + IGaussDBConstants.NEW_LINE + doMigrateObject(fileName, position, rest, types);
			}
		}
		switch (migrationType) {
		case PACKAGE_BODY:
			output = doMigratePackageBody(fileName, position, input);
			break;
		case PACKAGE_SPEC:
			output = doMigratePackageSpec(fileName, input);
			break;
		case PROC_FUNC:
		case TRIGGER:
		case ANONYMOUS_BLOCK:
			output = doMigrateRoutine(fileName, position, input);
			// Only routines are recorded as NAME_MIG_PROC here; package members are recorded while
			// their package is scanned.
			doRecordRoutine(output);
			break;
		case GRANT_STMT:
			output = handleGrant(input, true);
			break;
		default:
			logger.info("No BLogic object type found in " + fileName + " " + MessageLoader.getMessage("queryPosInfo")
					+ (position + 1));
			output = doPreChanges(input);
			break;
		}
		// Runs after conversion for every type, including untyped objects, so the dotted names
		// recorded are the converted ones.
		doRecordPackageUse(fileName, output);
		return output;
	}

	/**
	 * Target specific and BLogic pre-changes.
	 */
	private static String doPreChanges(String input) {
		String output = input;
		// Text for GaussDB T gets its own preprocessing before the common BLogic pre-changes.
		if (QueryConversionUtility.isGaus100()) {
			output = Gauss100Preprocessor.doMigrateForGaussHundred(output);
		}
		return OraclePreQueryProcessing.doPreBLogicChanges(output);
	}

	/**
	 * Converts a function, procedure, trigger or anonymous block: pre-changes, the header, the
	 * embedded queries, then the BLogic post-changes.
	 */
	private String doMigrateRoutine(String fileName, int position, String input) {
		String output = doPreChanges(input);
		Matcher bodyStart = BODY_START_PAT.matcher(output);
		if (bodyStart.find()) {
			// Only the header, up to the first IS, AS, DECLARE or BEGIN, goes through
			// doRplParallelEnable; the body is joined back unchanged.
			output = new OracleUtility().doRplParallelEnable(output.substring(0, bodyStart.start()))
					+ output.substring(bodyStart.start());
		}
		// Embedded queries are converted before the post-changes, so the post-changes see the
		// converted queries.
		output = doMigrateEmbeddedQueries(fileName, position, output);
		return OraclePostProcessing.doPostBLogicChanges(output, fileName);
	}

	/**
	 * Records a converted standalone function or procedure as NAME_MIG_PROC, so calls without
	 * arguments get their brackets in later objects.
	 */
	private static void doRecordRoutine(String output) {
		// find takes the first CREATE FUNCTION or PROCEDURE, so a trigger or anonymous block
		// records nothing unless it contains one.
		Matcher matcher = ROUTINE_NAME_PAT.matcher(output);
		if (matcher.find()) {
			// Example: "HR" . "P1" becomes HR.P1 and is stored under HR.P1 plus MIG_PROC_OR_FUNC;
			// a name written hr.p1 gives the key HR.P1... and the value hr.p1.
			String name = matcher.group(2).replaceAll("\\s+", "").replace("\"", "");
			OracleMigrationService.addCreateTypeMap(QueryConversionUtility.toUpper(name)
					+ IGaussDBConstants.MIG_PROC_OR_FUNC, name);
		}
	}

	/**
	 * Sends each query inside a PL/SQL object through OracleQueryMigrationService. The statements are
	 * looked for after the header, in the text with masked literals; a statement ends at a ';' or at
	 * the bracket that closes around it. The "oracle-blogic-splitter" type decides which are queries.
	 */
	private String doMigrateEmbeddedQueries(String fileName, int position, String input) {
		// The patterns are loaded only when a routine is converted.
		loadQueryPatterns();
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		String masked = QueryConversionUtility.getSingleDoubleQuoteMap(input, quoteMap);
		Matcher bodyStart = BODY_START_PAT.matcher(masked);
		// With no IS, AS, DECLARE or BEGIN, the scan covers the whole text from 0.
		int from = bodyStart.find() ? bodyStart.start() : 0;
		StringBuilder sb = new StringBuilder(masked.length());
		int last = 0;
		Matcher queryMatcher = QUERY_START_PAT.matcher(masked);
		OracleQueryMigrationService queryService = new OracleQueryMigrationService();
		// find(from) resets the matcher and searches from the end of the previous statement, so a
		// SELECT nested inside a statement already handled is not visited again.
		while (queryMatcher.find(from)) {
			int start = queryMatcher.start();
			// Example: in FOR r IN (SELECT a FROM t) LOOP, the statement that starts at SELECT
			// ends at the ')', so only SELECT a FROM t is taken.
			int end = getStatementEnd(masked, start);
			String statement = masked.substring(start, end);
			// Statements that the splitter does not type as Query are copied unchanged.
			String migType = QueryUtilityExt.findMigrationType(bLogicSplitter, "", statement);
			sb.append(masked, last, start);
			if (QUERY.equals(migType)) {
				// Literals are restored first, because the query service must see the real text.
				String query = QueryConversionUtility.getRplFromMap(statement, quoteMap,
						IGaussDBConstants.QUOTE_PATTERN);
				// The ~#~ suffix carries the one-based object position into the query service;
				// splitting on ~#~ afterwards keeps only the converted text.
				String converted = queryService.handleMigrationTask(query + "~#~" + (position + 1), fileName,
						queryPatterns, querySplitterPatterns);
				sb.append(converted.split("~#~")[0]);
			} else {
				sb.append(statement);
			}
			last = end;
			from = end;
		}
		// The text after the last statement, such as the final END, is kept as is.
		sb.append(masked.substring(last));
		return QueryConversionUtility.getRplFromMap(sb.toString(), quoteMap, IGaussDBConstants.QUOTE_PATTERN);
	}

	/**
	 * The statement starting at start ends after its ';' or before the ')' that closes around it, as
	 * in FOR r IN (SELECT ...) LOOP.
	 */
	private static int getStatementEnd(String masked, int start) {
		// Example: for x := 1; y from 0, the ';' at index 6 is at depth 0, so the result is 7. A
		// bracket opened after start must close before a ';' counts.
		int depth = 0;
		for (int idx = start; idx < masked.length(); idx++) {
			char chr = masked.charAt(idx);
			if (chr == '(') {
				depth++;
			} else if (chr == ')') {
				// A ')' at depth 0 belongs to an enclosing bracket, so the statement ends before
				// it and the caller keeps the ')'.
				if (depth == 0) {
					return idx;
				}
				depth--;
			} else if (chr == ';' && depth == 0) {
				return idx + 1;
			}
		}
		// With no terminator, the statement runs to the end of the text.
		return masked.length();
	}

	private void loadQueryPatterns() {
		// queryPatterns alone decides whether all three lists are loaded.
		if (queryPatterns == null) {
			queryPatterns = (List<IQueryPatternsBO>) jsonParser.getJSONObject("oracle-query");
			querySplitterPatterns = (List<IQuerySplitterPatternsBO>) jsonParser.getJSONObject("oracle-query-splitter");
			bLogicSplitter = (List<IBulkSplitPatternsBO>) jsonParser.getJSONObject("oracle-blogic-splitter");
		}
	}

	/**
	 * GaussDB T keeps packages unless supportPkgSplitDBT is set; GaussDB A has none.
	 */
	private static boolean isPackageKept() {
		return QueryConversionUtility.isGaus100() && !FeatureLoaderExtended.getBooleanProperty("supportPkgSplitDBT");
	}

	/**
	 * Package variables are kept in MIG_ORA_EXT.MIG_PKG_VARIABLES for pkgvariable=localtable, and on
	 * GaussDB T, whose post-processing always reads them from there; pkgvariable=none turns this off.
	 */
	private static boolean isPkgVarTable() {
		String pkgVariable = FeatureLoader.getStringProperty("pkgvariable");
		// pkgvariable=none gives false on every target. Otherwise GaussDB T gives true for any
		// value, and GaussDB A gives true only for localtable.
		return !QueryConversionUtility.equalCheck(pkgVariable, IGaussDBConstants.NONE)
				&& (QueryConversionUtility.isGaus100()
						|| QueryConversionUtility.equalCheck(pkgVariable, IGaussDBConstants.LOCALTABLE));
	}

	/**
	 * Converts a package specification. Its declarations are recorded; on a target without packages
	 * the specification is kept as a comment, followed by a block that stores its variables.
	 */
	private String doMigratePackageSpec(String fileName, String input) {
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		String masked = QueryConversionUtility.getSingleDoubleQuoteMap(input, quoteMap);
		// Both finder patterns run on masked text. The declaration search starts at the name
		// match, so an AS or IS before the name is not taken.
		Matcher nameMatcher = Pattern.compile(OraclePropertyConstants.PACKAGE_NAME_FINDER_PAT).matcher(masked);
		Matcher declMatcher = Pattern.compile(OraclePropertyConstants.PACKAGE_VAR_FINDER_PAT, Pattern.DOTALL)
				.matcher(masked);
		// The exception is caught by doBLogicProcess, which counts the failure and keeps the
		// object's original text.
		if (!nameMatcher.find() || !declMatcher.find(nameMatcher.start())) {
			throw new MigrationServiceException("Package specification has no name or no AS/IS.");
		}
		// Group 1 is read as the package name and group 2 as the text after AS or IS.
		String pkgName = doGetName(nameMatcher.group(1));
		String declarations = declMatcher.group(2);
		Matcher endMatcher = Pattern.compile(OraclePropertyConstants.PACKAGE_END, Pattern.DOTALL).matcher(declarations);
		// When PACKAGE_END matches the whole declaration text, everything from its group 1 on is
		// cut, so only declarations are split.
		if (endMatcher.matches()) {
			declarations = declarations.substring(0, endMatcher.start(1));
		}
		StringBuilder inserts = new StringBuilder();
		// Splitting happens on masked text, so a ';' inside a default literal does not split. Each
		// piece is unmasked before it is recorded.
		for (String declaration : doSplitDeclarations(declarations)) {
			doRecordDeclaration(fileName, pkgName, QueryConversionUtility.getRplFromMap(declaration, quoteMap,
					IGaussDBConstants.QUOTE_PATTERN), "S", inserts, null);
		}
		// The specification is recorded under its lower-case name, however it was written.
		OracleMigrationService.addPkgSpecToSet(QueryConversionUtility.toLower(pkgName));
		String output;
		if (isPackageKept()) {
			output = OracleUtility.doChangeDataType(doPreChanges(input));
			output = OracleUtility.doChangeDefaultFunctions(output);
		} else {
			output = "/* " + input.trim().replaceFirst("\\s*/$", "") + " */";
		}
		// The INSERT block is appended on both paths, so the variable rows are written whether or
		// not the package is kept.
		return output + doGetVariableBlock(inserts);
	}

	/**
	 * Converts a package body. Its declarations and members are recorded. Where the package is kept,
	 * the body is converted as a whole; otherwise each function and procedure becomes a standalone
	 * object, and the initialization part is kept as a comment.
	 */
	private String doMigratePackageBody(String fileName, int position, String input) {
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		String masked = QueryConversionUtility.getSingleDoubleQuoteMap(input, quoteMap);
		// Groups 3, 5 and 6 are used below: the package name, the declaration section, and the
		// start of the member section.
		Matcher bodyMatcher = Pattern.compile(OraclePropertyConstants.PACKAGE_IDENTIDIER, Pattern.DOTALL).matcher(masked);
		if (!bodyMatcher.find()) {
			throw new MigrationServiceException("Package body has no function, procedure or initialization part.");
		}
		String pkgName = doGetName(bodyMatcher.group(3));
		String pkgKey = QueryConversionUtility.toLower(pkgName);
		// The body's file and name are registered by lower-case name in the run-wide maps.
		OracleMigrationService.addPackageBodyFileMap(pkgKey, fileName);
		OracleMigrationService.addSchemaPkgBodyToSet(pkgKey);
		StringBuilder inserts = new StringBuilder();
		// A LinkedHashMap keeps declaration order, so types and cursors are copied into members in
		// the order they were declared.
		Map<String, String> localDecls = new LinkedHashMap<>(10);
		for (String declaration : doSplitDeclarations(bodyMatcher.group(5))) {
			doRecordDeclaration(fileName, pkgName, QueryConversionUtility.getRplFromMap(declaration, quoteMap,
					IGaussDBConstants.QUOTE_PATTERN), "B", inserts, localDecls);
		}
		// members and initPart hold indexes into this token list, not character offsets.
		List<Token> tokens = doGetTokens(masked);
		int idx = 0;
		// Skips the tokens before the member section, so the declarations are not scanned again.
		while (idx < tokens.size() && tokens.get(idx).start < bodyMatcher.start(6)) {
			idx++;
		}
		List<int[]> members = new ArrayList<>(10);
		int[] initPart = null;
		// Stops at the package's own END; nested ENDs are passed over by the jumps to the ends
		// that doGetSubprogramEnd and doGetBlockEnd return.
		while (idx < tokens.size() && !"END".equals(tokens.get(idx).word)) {
			String word = tokens.get(idx).word;
			if (isSubprogramWord(word)) {
				int[] span = doGetSubprogramEnd(tokens, idx);
				// -1 marks a declaration without a body, which does not become a standalone
				// object.
				if (span[1] != -1) {
					// Each member is stored as {FUNCTION or PROCEDURE token, closing ';' token, IS
					// or AS token}, so member[1] is the ';' and member[2] is the IS or AS.
					members.add(new int[] {idx, span[1], span[0]});
				}
				// idx jumps to the closing ';', and the increment below moves past it.
				idx = span[0];
			} else if ("BEGIN".equals(word)) {
				// The initialization BEGIN is closed by the package's own END, so after this jump
				// the loop ends.
				initPart = new int[] {idx, doGetBlockEnd(tokens, idx)};
				idx = initPart[1];
			}
			idx++;
		}
		Map<String, String> memberNames = new LinkedHashMap<>(10);
		for (int[] member : members) {
			// The token after FUNCTION or PROCEDURE is the member's name.
			Token nameToken = tokens.get(member[0] + 1);
			String memberName = doGetName(masked.substring(nameToken.start, nameToken.end));
			// Example: in package HR.PKG, the member Get_X maps get_x to HR.PKG#Get_X.
			memberNames.put(QueryConversionUtility.toLower(memberName), doGetMemberName(pkgName, memberName));
			// The recorded header runs from the kind keyword up to the IS or AS; doRecordMember
			// reads a function's return type from it.
			doRecordMember(pkgName, memberName, QueryConversionUtility.getRplFromMap(
					masked.substring(tokens.get(member[0]).start, tokens.get(member[1]).start), quoteMap,
					IGaussDBConstants.QUOTE_PATTERN));
		}
		String output;
		if (isPackageKept()) {
			// The whole body takes the routine path, after its members have been recorded above.
			output = doMigrateRoutine(fileName, position, input);
		} else {
			StringBuilder sb = new StringBuilder();
			// Ref cursor types come from the run-wide map, filled by this body's declarations
			// above and by a specification converted earlier in the run.
			List<String> refCursors = doGetRefCursorPatterns(pkgKey);
			for (int[] member : members) {
				// Members are built from masked text, so the renames and ref cursor replacements
				// never touch literals; the literals are restored only after.
				String memberText = doGetMemberObject(masked, tokens, member, memberNames, localDecls, refCursors);
				memberText = QueryConversionUtility.getRplFromMap(memberText, quoteMap, IGaussDBConstants.QUOTE_PATTERN);
				// Each member becomes its own object, converted like a standalone routine and
				// ended by '/'.
				sb.append(doMigrateRoutine(fileName, position, memberText)).append(IGaussDBConstants.NEW_LINE)
						.append("/").append(IGaussDBConstants.NEW_LINE);
			}
			if (initPart != null) {
				logger.error(pkgName + " : The initialization part of the package body is kept as a comment, "
						+ "because the package is split into functions and procedures.");
				// The comment runs from the BEGIN token to the end of the ';' after the package's
				// END.
				sb.append("/* ").append(QueryConversionUtility.getRplFromMap(masked.substring(tokens.get(initPart[0])
						.start, tokens.get(initPart[1]).end), quoteMap, IGaussDBConstants.QUOTE_PATTERN)).append(" */");
			}
			output = sb.toString().trim();
		}
		String variableBlock = doGetVariableBlock(inserts).trim();
		// The variable block is placed before the converted package text.
		return variableBlock.isEmpty() ? output : variableBlock + IGaussDBConstants.NEW_LINE + output;
	}

	/**
	 * The patterns of the package's ref cursor types, each with or without the package before it,
	 * pkgKey being the lower-case package name.
	 */
	private static List<String> doGetRefCursorPatterns(String pkgKey) {
		List<String> refCursors = new ArrayList<>(4);
		// The package qualifier is optional, so both pkg.t_cur and t_cur match.
		String pkgPrefix = "(?:" + Pattern.quote(pkgKey) + "\\s*\\.\\s*)?";
		for (Map.Entry<String, String> entry : OracleMigrationService.getPackageNameMap().entrySet()) {
			String key = entry.getKey();
			// The trailing dot keeps out packages whose names merely start the same; a pkgKey of
			// pk does not pick pkg.x.
			if (key.startsWith(pkgKey + ".")
					&& OraclePropertyConstants.REF_CURSOR_RPL.equalsIgnoreCase(entry.getValue().trim())) {
				// The lookarounds stop the type name from matching inside a longer identifier or
				// after another qualifier.
				refCursors.add("(?i)(?<![\\w$#.])" + pkgPrefix + Pattern.quote(key.substring(key.lastIndexOf('.') + 1))
						+ "(?![\\w$#])");
			}
		}
		return refCursors;
	}

	/**
	 * Builds one standalone object from a package member: CREATE OR REPLACE, the new name, the
	 * member's own text with its siblings' new names and ref cursor types replaced, and the package
	 * level types and cursors it uses declared at its start.
	 */
	private static String doGetMemberObject(String masked, List<Token> tokens, int[] member,
			Map<String, String> memberNames, Map<String, String> localDecls, List<String> refCursors) {
		Token kindToken = tokens.get(member[0]);
		Token nameToken = tokens.get(member[0] + 1);
		Token isAsToken = tokens.get(member[1]);
		// header runs from just after the name through the IS or AS; body runs from after the IS
		// or AS through the member's closing ';'.
		String header = masked.substring(nameToken.end, isAsToken.end);
		String body = masked.substring(isAsToken.end, tokens.get(member[2]).end);
		// Starts with a space, so the copied declarations are set apart from the IS or AS.
		StringBuilder decls = new StringBuilder(" ");
		for (Map.Entry<String, String> decl : localDecls.entrySet()) {
			// A package-level type or cursor is copied in only when its name appears as a word in
			// this member's body, ignoring case.
			if (body.matches("(?is).*(?<![\\w$#])" + Pattern.quote(decl.getKey()) + "(?![\\w$#]).*")) {
				decls.append(decl.getValue()).append("; ");
			}
		}
		for (String refCursor : refCursors) {
			// In the header every reference is replaced, as in a parameter type. In the body only
			// a reference right before a ';' is replaced, as in v pkg.t_cur;.
			header = header.replaceAll(refCursor, OraclePropertyConstants.REF_CURSOR_RPL);
			body = body.replaceAll(refCursor + "(?=\\s*;)", OraclePropertyConstants.REF_CURSOR_RPL);
		}
		StringBuilder sb = new StringBuilder("CREATE OR REPLACE ");
		// Gives CREATE OR REPLACE, the kind, the new name looked up by the lower-case bare name,
		// the renamed header, the copied declarations and the renamed body.
		sb.append(masked, kindToken.start, kindToken.end).append(" ")
				.append(memberNames.get(QueryConversionUtility.toLower(doGetName(masked.substring(nameToken.start,
						nameToken.end))))).append(" ").append(doRenameMembers(header, memberNames).trim())
				.append(decls).append(doRenameMembers(body, memberNames).trim());
		return sb.toString();
	}

	/**
	 * Calls of sibling members by their bare name get the members' new names.
	 */
	private static String doRenameMembers(String text, Map<String, String> memberNames) {
		String output = text;
		for (Map.Entry<String, String> member : memberNames.entrySet()) {
			// Only a bare name followed by '(' or ';' is renamed, so variables and qualified names
			// such as other.get_x( keep their names; get_x(1) becomes HR.PKG#Get_X(1).
			// quoteReplacement keeps a '$' in a new name from being read as a group reference.
			output = output.replaceAll("(?i)(?<![\\w$#.\"])" + Pattern.quote(member.getKey()) + "(?![\\w$#\"])(?=\\s*[(;])",
					Matcher.quoteReplacement(member.getValue()));
		}
		return output;
	}

	/**
	 * The name a package member gets as a standalone object: pkg#member, keeping the schema, or with
	 * pkgSchemaNaming on GaussDB A pkg.member, the package taking the place of the schema.
	 */
	private static String doGetMemberName(String pkgName, String member) {
		// Example: a pkgName of HR.PKG with member F gives HR.PKG#F by default, or PKG.F with
		// pkgSchemaNaming on GaussDB A.
		String pkg = pkgName.substring(pkgName.lastIndexOf('.') + 1);
		if (!QueryConversionUtility.isGaus100() && FeatureLoader.getBooleanProperty("pkgSchemaNaming")) {
			return pkg + "." + member;
		}
		return pkgName + "#" + member;
	}

	/**
	 * Records a member under [schema.]pkg.member with its new name (and without the schema, for calls
	 * that leave it out), as PKG.MEMBER_MIG_PROC, and for a function its return type as PKG.MEMBERFUNC.
	 */
	private static void doRecordMember(String pkgName, String member, String header) {
		String newName = doGetMemberName(pkgName, member);
		// Keys are lower case, so lookups do not depend on how a call was written.
		String key = QueryConversionUtility.toLower(pkgName + "." + member);
		String pkg = pkgName.substring(pkgName.lastIndexOf('.') + 1);
		OracleMigrationService.addPackageNameMap(key, newName);
		// Example: hr.pkg with member f records hr.pkg.f as hr.pkg#f, and also pkg.f as pkg#f.
		if (pkgName.contains(".")) {
			OracleMigrationService.addPackageNameMap(QueryConversionUtility.toLower(pkg + "." + member),
					doGetMemberName(pkg, member));
		}
		OracleMigrationService.addCreateTypeMap(QueryConversionUtility.toUpper(key)
				+ IGaussDBConstants.MIG_PROC_OR_FUNC, newName);
		// The first word after RETURN in a function header. A procedure header matches nothing, so
		// nothing is recorded for it.
		String returnType = QueryConversionUtility.finderGroup(header,
				"(?i)^\\s*function(?!\\w).*?(?<!\\w)return\\s+(\"?[\\w$#.%]+\"?)", 1);
		if (returnType != null) {
			// The key uses the upper-cased package without its schema, such as PKG.F plus
			// FUNCTIONSTR.
			OracleMigrationService.addCreateTypeMap(QueryConversionUtility.toUpper(pkg + "." + member)
					+ IGaussDBConstants.FUNCTIONSTR, returnType);
		}
	}

	/**
	 * Records one declaration of a package specification (S) or body (B). Members, types, subtypes and
	 * ref cursors go into the package name map, variables too as schema-PKG-DATATYPE, with a row for
	 * the variable table. Types and cursors of a body are also collected in localDecls.
	 */
	private static void doRecordDeclaration(String fileName, String pkgName, String declaration, String specOrBody,
			StringBuilder inserts, Map<String, String> localDecls) {
		// Markers become spaces, so the anchored patterns see the declaration's first keyword.
		String decl = COMMENT_MARKER.matcher(declaration).replaceAll(" ").trim();
		String keyPrefix = QueryConversionUtility.toLower(pkgName) + ".";
		Matcher matcher = MEMBER_DECL_PAT.matcher(decl);
		Matcher localMatcher = LOCAL_DECL_PAT.matcher(decl);
		if (decl.isEmpty() || decl.matches("(?is)pragma(?!\\w).*")) {
			return;
		}
		if (matcher.find()) {
			doRecordMember(pkgName, doGetName(matcher.group(2)), decl);
		} else if (localMatcher.find()) {
			String name = localMatcher.group(1);
			// The ';' is added back because the pieces have none and REF_CURSOR_BODY_PAT needs it.
			if ((decl + ";").matches("(?is)" + OraclePropertyConstants.REF_CURSOR_BODY_PAT)) {
				OracleMigrationService.addPackageNameMap(keyPrefix + QueryConversionUtility.toLower(name),
						OraclePropertyConstants.REF_CURSOR_RPL);
				Set<String> refCursors = new HashSet<>(10);
				refCursors.add(QueryConversionUtility.toLower(name));
				// Each ref cursor is handed over as a one-element set under the lower-case package
				// name.
				OracleMigrationService.addRefCursorFileMap(QueryConversionUtility.toLower(pkgName), refCursors);
			} else if (!decl.matches("(?is)cursor(?!\\w).*")) {
				// The whole declaration is stored with its ';'; for example, pkg.t_rec maps to
				// TYPE t_rec IS RECORD (a NUMBER);.
				OracleMigrationService.addPackageNameMap(keyPrefix + QueryConversionUtility.toLower(name), decl + ";");
				doRecordCollectionType(decl, name);
			}
			// localDecls is null for a specification, so only body declarations reach the members.
			if (localDecls != null) {
				localDecls.put(name, decl);
			}
		} else {
			// Anything else, exceptions included, is handled as a variable; a piece that
			// PKG_VAR_PATTERN does not match is dropped there.
			doRecordVariable(fileName, pkgName, decl, specOrBody, inserts);
		}
	}

	/**
	 * A record type is stored as NAME_RECORD with its fields, a TABLE or VARRAY type as NAME_VARRAY
	 * with its element type.
	 */
	private static void doRecordCollectionType(String decl, String name) {
		// Example: TYPE t_rec IS RECORD (a NUMBER, b VARCHAR2(10)) stores a NUMBER, b VARCHAR2(10)
		// under T_REC_ plus RECORD; the greedy group reaches the last ')'.
		String fields = QueryConversionUtility.finderGroup(decl, "(?is)^type\\s+\\w+\\s+(?:is|as)\\s+record\\s*\\((.*)\\)", 1);
		if (fields != null) {
			OracleMigrationService.addCreateTypeMap(QueryConversionUtility.toUpper(name + "_"
					+ IGaussDBConstants.RECORD), fields.trim());
		}
		String element = QueryConversionUtility.finderGroup(decl + ";",
				"(?is)" + OraclePropertyConstants.VARRAY_TABLE_PAT_POST, 1);
		if (element != null) {
			OracleMigrationService.addCreateTypeMap(QueryConversionUtility.toUpper(name) + IGaussDBConstants.VARRAY,
					element.replaceFirst("(?i)\\s*index\\s+by\\s+.*", "").trim());
		}
	}

	/**
	 * Records a package variable (or exception) as schema-PKG-DATATYPE, schema being current_user for
	 * an unqualified package, and adds its row for MIG_ORA_EXT.MIG_PKG_VARIABLES.
	 */
	private static void doRecordVariable(String fileName, String pkgName, String decl, String specOrBody,
			StringBuilder inserts) {
		// The ';' is added because the pieces lack it. Group 1 is used as the name, 2 as the
		// CONSTANT flag, 3 as the type and 5 as the default value.
		Matcher matcher = Pattern.compile(OraclePropertyConstants.PKG_VAR_PATTERN, Pattern.DOTALL).matcher(decl + ";");
		if (!matcher.find()) {
			return;
		}
		String variable = QueryConversionUtility.toLower(matcher.group(1));
		boolean isConstant = matcher.group(2) != null;
		// A trailing NULL or NOT NULL is dropped before the type is converted, so NUMBER(5) NOT
		// NULL is converted as NUMBER(5).
		String dataType = OracleUtility.doChangeDataType(matcher.group(3).replaceAll("(?i)\\s*(?:not\\s+)?null\\s*$", "")
				.trim());
		dataType = new OracleUtility().doRplPercentageType(dataType, "");
		String value = matcher.group(5) == null ? null : matcher.group(5).replaceFirst("\\s*;$", "").trim();
		int dot = pkgName.lastIndexOf('.');
		// Example: variable v of package hr.pkg is stored under hr.pkg.v as HR-PKG-<converted
		// type>; an unqualified package uses CURRENT_USER as its schema.
		String schema = dot == -1 ? IGaussDBConstants.CURRENT_USER : QueryConversionUtility.toUpper(pkgName.substring(0, dot));
		String pkg = QueryConversionUtility.toUpper(pkgName.substring(dot + 1));
		OracleMigrationService.addPackageNameMap(QueryConversionUtility.toLower(pkgName) + "." + variable,
				schema + "-" + pkg + "-" + dataType);
		// Every variable and exception gets its map entry, but a row is written only for
		// non-exceptions, and only when the variable table is in use.
		if ("EXCEPTION".equalsIgnoreCase(dataType) || !isPkgVarTable()) {
			return;
		}
		if (value != null) {
			value = OracleUtility.doChangeDefaultFunctions(value);
			Matcher substitution = Pattern.compile("(&\\w+)").matcher(value);
			// Each &name substitution variable in a default value is reported for the user's
			// attention, together with its file.
			while (substitution.find()) {
				OracleMigrationService.addUserAttentionMap(substitution.group(1), fileName);
			}
		}
		String yes = "'Y'";
		String no = "'N'";
		// Every value becomes a quoted literal, and NULL is used when there is no default.
		// RUNTIME_EXEC_IND is 'Y' only when the default matches EXP_IND_FUN.
		inserts.append("INSERT INTO ").append(IGaussDBConstants.MIG_ORA_EXT_SCHEMA_DOT)
				.append(IGaussDBConstants.MIG_PKG_VAR_TABLE).append(" (").append(IGaussDBConstants.PACKAGE_COL).append(", ")
				.append(IGaussDBConstants.SPEC_OR_BODY).append(", ").append(IGaussDBConstants.VARIABLE).append(", ")
				.append(IGaussDBConstants.TYPE).append(", ").append(IGaussDBConstants.CONSTANT_IND).append(", ")
				.append(IGaussDBConstants.VALUE).append(", ").append(IGaussDBConstants.RUNTIME_EXEC_IND)
				.append(") VALUES (").append(doGetLiteral(pkg)).append(", '").append(specOrBody).append("', ")
				.append(doGetLiteral(variable)).append(", ").append(doGetLiteral(dataType)).append(", ")
				.append(isConstant ? yes : no).append(", ").append(value == null ? "NULL" : doGetLiteral(value))
				.append(", ").append(value != null && value.matches(OraclePropertyConstants.EXP_IND_FUN) ? yes : no)
				.append(");").append(IGaussDBConstants.NEW_LINE);
	}

	private static String doGetLiteral(String value) {
		// Doubling each quote keeps the literal valid; it's becomes 'it''s'.
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * The rows of the package variables, as an anonymous block so that it is an object of its own in
	 * the output; empty when there are none.
	 */
	private static String doGetVariableBlock(StringBuilder inserts) {
		if (inserts.length() == 0) {
			return "";
		}
		// The block is a new line, BEGIN, the INSERTs, END; and a closing '/'.
		return IGaussDBConstants.NEW_LINE + "BEGIN" + IGaussDBConstants.NEW_LINE + inserts + "END;"
				+ IGaussDBConstants.NEW_LINE + "/";
	}

	/**
	 * Splits a declaration section at the ';' outside brackets; the pieces have no ';'.
	 */
	private static List<String> doSplitDeclarations(String declarations) {
		List<String> pieces = new ArrayList<>(10);
		int depth = 0;
		int start = 0;
		for (int idx = 0; idx < declarations.length(); idx++) {
			char chr = declarations.charAt(idx);
			if (chr == '(') {
				depth++;
			} else if (chr == ')') {
				depth--;
			} else if (chr == ';' && depth == 0) {
				// Example: TYPE r IS RECORD (a NUMBER, b DATE); c r; gives TYPE r IS RECORD (a
				// NUMBER, b DATE), then " c r", then "".
				pieces.add(declarations.substring(start, idx));
				start = idx + 1;
			}
		}
		// The text after the last ';' is always added, and it is often empty, which
		// doRecordDeclaration skips.
		pieces.add(declarations.substring(start));
		return pieces;
	}

	/**
	 * The words of a masked text, upper-cased, without comment markers.
	 */
	private static List<Token> doGetTokens(String masked) {
		List<Token> tokens = new ArrayList<>(10);
		Matcher matcher = TOKEN_PAT.matcher(masked);
		while (matcher.find()) {
			// Markers are skipped, so they never count as END or as a name.
			if (!COMMENT_MARKER.matcher(matcher.group()).matches()) {
				tokens.add(new Token(QueryConversionUtility.toUpper(matcher.group()), matcher.start(), matcher.end()));
			}
		}
		return tokens;
	}

	private static boolean isSubprogramWord(String word) {
		return "FUNCTION".equals(word) || "PROCEDURE".equals(word);
	}

	/**
	 * For the FUNCTION or PROCEDURE at index first, returns the index of the ';' that ends it and the
	 * index of its IS/AS; the latter is -1 for a declaration without a body. Nested subprograms of the
	 * declaration section are skipped whole.
	 */
	private static int[] doGetSubprogramEnd(List<Token> tokens, int first) {
		int idx = first + 1;
		int brackets = 0;
		while (idx < tokens.size()) {
			String word = tokens.get(idx).word;
			if ("(".equals(word)) {
				brackets++;
			} else if (")".equals(word)) {
				brackets--;
			} else if (brackets == 0 && ";".equals(word)) {
				// A top-level ';' before any IS or AS means a declaration without a body.
				return new int[] {idx, -1};
			} else if (brackets == 0 && ("IS".equals(word) || "AS".equals(word))) {
				break;
			}
			idx++;
		}
		int isAsIndex = idx;
		// Moves past the IS or AS. Nested subprograms, with or without bodies, are jumped over by
		// recursion, so their BEGIN is not taken for this member's.
		idx++;
		while (idx < tokens.size() && !"BEGIN".equals(tokens.get(idx).word)) {
			if (isSubprogramWord(tokens.get(idx).word)) {
				idx = doGetSubprogramEnd(tokens, idx)[0];
			}
			idx++;
		}
		// The block end, counted from this member's own BEGIN, gives its closing ';'.
		return new int[] {doGetBlockEnd(tokens, idx), isAsIndex};
	}

	/**
	 * From the BEGIN at index begin, returns the index of the ';' after its END. CASE opens a level
	 * that END or END CASE closes; END IF and END LOOP close none.
	 */
	private static int doGetBlockEnd(List<Token> tokens, int begin) {
		int depth = 0;
		int idx = begin;
		while (idx < tokens.size()) {
			String word = tokens.get(idx).word;
			// CASE opens a level because a CASE statement or expression closes with END or END
			// CASE.
			if ("BEGIN".equals(word) || "CASE".equals(word)) {
				depth++;
			} else if ("END".equals(word)) {
				String next = idx + 1 < tokens.size() ? tokens.get(idx + 1).word : "";
				// The second word of END IF, END LOOP or END CASE is consumed with the END.
				if ("IF".equals(next) || "LOOP".equals(next) || "CASE".equals(next)) {
					idx++;
				}
				// Example: in BEGIN IF a THEN x; END IF; END; the depth is 1 after BEGIN and stays
				// 1 at END IF. It drops to 0 at END, and the ';' after that END is returned.
				if (!"IF".equals(next) && !"LOOP".equals(next) && --depth == 0) {
					// Walks forward to the ';', past a label such as END p.
					while (idx < tokens.size() - 1 && !";".equals(tokens.get(idx).word)) {
						idx++;
					}
					return idx;
				}
			}
			idx++;
		}
		// Unterminated text ends at the last token.
		return tokens.size() - 1;
	}

	/**
	 * A name without its double quotes and the spaces around a dot.
	 */
	private static String doGetName(String name) {
		// Example: "HR" . "PKG" becomes HR.PKG.
		return name.replace("\"", "").replaceAll("\\s*\\.\\s*", ".").trim();
	}

	/**
	 * Records for the file the dotted names it uses, so that the post-processing pass of the file
	 * looks only at the package entries it may need.
	 */
	private static void doRecordPackageUse(String fileName, String output) {
		Set<String> used = new HashSet<>(10);
		// Collects dotted names of two or three parts, such as pkg.var or hr.pkg.f, with literals
		// masked so that names inside strings are not counted.
		Matcher matcher = Pattern.compile("(?<![\\w$#.])(\\w+\\s*\\.\\s*\\w+(?:\\s*\\.\\s*\\w+)?)(?![\\w$#])")
				.matcher(QueryConversionUtility.getSingleDoubleQuoteMap(output, new LinkedHashMap<>(10)));
		while (matcher.find()) {
			// Stored lower case and without quotes or spaces, like the package map keys.
			used.add(QueryConversionUtility.toLower(doGetName(matcher.group(1))));
		}
		OracleMigrationService.addPackageFileMapFrmSet(fileName, used);
	}

	/**
	 * With isPkgGrant false, returns the input followed by a GRANT EXECUTE ON FUNCTION for each
	 * function or procedure it creates from a package that was granted to users: the package's
	 * grantees are those of the GRANT EXECUTE ON package statements met in BLogic runs. With
	 * isPkgGrant true, the input is such a statement: its grantees are recorded (as pkg_pkggrant in
	 * the create type map) and the statement is kept as a comment where the package is split.
	 *
	 * @param input converted text, or a GRANT EXECUTE ON package statement
	 * @param isPkgGrant whether input is a GRANT statement on a package
	 * @return the input with the grants added, or the converted GRANT statement
	 */
	public String handleGrant(String input, boolean isPkgGrant) {
		Map<String, String> quoteMap = new LinkedHashMap<>(10);
		String masked = QueryConversionUtility.getSingleDoubleQuoteMap(input, quoteMap);
		if (isPkgGrant) {
			Matcher grantMatcher = PKG_GRANT_PAT.matcher(masked);
			if (!grantMatcher.find()) {
				// A statement that does not match the package grant form is returned unchanged.
				return input;
			}
			String pkgName = QueryConversionUtility.toLower(doGetName(grantMatcher.group(1)));
			boolean isPackage = false;
			// A name counts as a package when a recorded package entry begins with it and a dot,
			// so the package must have been converted earlier in the run.
			for (String pkgKey : OracleMigrationService.getPackageNameMap().keySet()) {
				isPackage = isPackage || pkgKey.startsWith(pkgName + ".");
			}
			if (!isPackage) {
				return input;
			}
			String key = pkgName + IGaussDBConstants.PACKAGE_GRANT;
			String grantees = QueryConversionUtility.getRplFromMap(grantMatcher.group(2).trim(), quoteMap,
					IGaussDBConstants.QUOTE_PATTERN);
			String known = OracleMigrationService.getCreateTypeMap().get(key);
			// Grantees already recorded are kept and the new ones appended, unless the recorded
			// text already contains them; u1 followed by u2 gives u1, u2.
			if (known != null && !QueryConversionUtility.containsCheck(known, grantees)) {
				grantees = known + ", " + grantees;
			}
			OracleMigrationService.addCreateTypeMap(key, grantees);
			// Where the package is split there is no package object, so the statement is kept only
			// as a comment.
			return isPackageKept() ? input : "/* " + input.trim() + " */";
		}
		StringBuilder grants = new StringBuilder();
		Matcher matcher = CREATED_ROUTINE_PAT.matcher(masked);
		while (matcher.find()) {
			String name = matcher.group(1);
			String grantees = doGetGrantees(name);
			if (grantees != null) {
				// Without a '(' right after the name the brackets stay empty; otherwise the
				// bracketed list read from that '(' is reduced to its types.
				String params = matcher.group(2) == null ? ""
						: QueryUtilityExt.doGetStringFromGivenIndex(matcher.start(2), masked);
				// FUNCTION is written for procedures too, giving for example GRANT EXECUTE ON
				// FUNCTION HR.PKG#p(NUMBER) TO u1;.
				grants.append(IGaussDBConstants.NEW_LINE).append("GRANT EXECUTE ON FUNCTION ").append(name).append("(")
						.append(QueryConversionUtility.getRplFromMap(doGetParamTypes(params), quoteMap,
								IGaussDBConstants.QUOTE_PATTERN)).append(") TO ").append(grantees).append(";");
			}
		}
		return input + grants;
	}

	/**
	 * The grantees recorded for the package of a split member name (pkg#member, schema.pkg#member or
	 * with pkgSchemaNaming pkg.member), granted with or without its schema, or null.
	 */
	private static String doGetGrantees(String memberName) {
		String name = QueryConversionUtility.toLower(memberName.replace("\"", ""));
		// The last '#' separates package from member, or the last '.' when names follow
		// pkgSchemaNaming; hr.pkg#f gives hr.pkg and pkg.f gives pkg.
		int separator = name.lastIndexOf('#');
		if (separator == -1) {
			separator = name.lastIndexOf('.');
		}
		// A plain name belongs to no package and gets no grants.
		if (separator == -1) {
			return null;
		}
		String pkgName = name.substring(0, separator);
		Map<String, String> createTypes = OracleMigrationService.getCreateTypeMap();
		String grantees = createTypes.get(pkgName + IGaussDBConstants.PACKAGE_GRANT);
		// A schema-qualified package is tried again without its schema, hr.pkg then pkg.
		if (grantees == null && pkgName.contains(".")) {
			grantees = createTypes.get(pkgName.substring(pkgName.lastIndexOf('.') + 1) + IGaussDBConstants.PACKAGE_GRANT);
		}
		if (grantees != null) {
			return grantees;
		}
		// As a last step, a grant recorded with a schema matches a name without one, pkg against
		// hr.pkg; the first such entry found wins.
		for (Map.Entry<String, String> entry : createTypes.entrySet()) {
			if (entry.getKey().endsWith("." + pkgName + IGaussDBConstants.PACKAGE_GRANT)) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * The argument types of a parameter list "(a IN NUMBER, b OUT VARCHAR2 := 'x')": "NUMBER, OUT
	 * VARCHAR2". Names, IN, NOCOPY and defaults are dropped.
	 */
	private static String doGetParamTypes(String params) {
		List<String> types = new ArrayList<>(10);
		// A list shorter than three characters, such as () or an empty string, has no parameters.
		if (params.length() > 2) {
			String list = params.substring(1, params.length() - 1);
			for (String param : QueryConversionUtility.getLstFrmStringWithComma(list, false)) {
				// Defaults are cut first, at := or DEFAULT; then the name is removed.
				String type = param.trim().replaceFirst("(?i)\\s*(?::=|(?<!\\w)default(?!\\w)).*$", "");
				// Example: c IN OUT NOCOPY DATE gives INOUT DATE, because the in(?=\s) form below
				// leaves INOUT alone; a IN NUMBER gives NUMBER.
				type = type.replaceFirst("^\\s*\"?[\\w$#]+\"?\\s*", "").replaceAll("(?i)(?<!\\w)in\\s+out(?!\\w)", "INOUT");
				type = type.replaceAll("(?i)(?<!\\w)(?:nocopy|in(?=\\s))(?!\\w)\\s*", "").trim();
				if (!type.isEmpty()) {
					types.add(type);
				}
			}
		}
		return String.join(", ", types);
	}
}
