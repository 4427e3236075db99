package com.a.a.model;

import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

// Represents one record.
// This record can span multiple lines.
public class LicenseLine
{
    private String line;
    private String rawLine;
    protected int lineType;
    private int lineNumber;
    private String fileName;
    // array of String token
    private Vector tokens;
    private Vector positionalParameters;
    private Hashtable keywordParameters;
    private Hashtable noXerKeywordParameters;
    private Keyed classifier;

    private LineNumberReader reader;

    /**
     * Raw lines are rebuilt with the platform separator rather than the one in the file, so
     * rawLine can differ from the file's bytes on another platform.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Set to 1 by findNextParameter when it returns a token past the positional limit that is not
     * in the option table. parseParameters reads it once to send that keyword to
     * noXerKeywordParameters, then clears it.
     */
    private int noXerPending;

    /**
     * Taken before readRecord reads anything, so it is the count of lines already consumed. A
     * record starting on the file's third line stores 2.
     */
    protected LicenseLine(LineNumberReader reader, String fileName)
    {
        // the line number of the last line read
        lineNumber = reader.getLineNumber();

        this.fileName = fileName;
        rawLine = null;
        line = "";
        this.reader = reader;
        noXerPending = 0;
    }

    /**
     * Groups lines into one record. A first line classified 0 or 8 is a record by itself. Any
     * other first line sets the type and pulls in following lines only while the classifier
     * returns 0 for them and they are not blank. A trailing backslash is stripped but does not
     * decide joining.
     */
    protected final void readRecord(Keyed classifier)
    {
        try
        {
            // after the first line, this method calls LineNumberReader.mark
            // before calling LineNumberReader.readLine, so a line that does
            // not belong to this record can be pushed back
            this.classifier = classifier;
            boolean resume = false;

            // the canonical form of lines being read
            StringBuffer sbuffer = new StringBuffer();

            // the raw lines being read, unchanged
            StringBuffer sbuffer_raw = new StringBuffer();

            do
            {
                // if it's not the first time
                if(resume)
                    // read-ahead limit for the reset below
                    reader.mark(10000);

                // reads a line of text from the input
                String licenseLine = reader.readLine();

                String licenseLineWithSeparator = new String(licenseLine + LINE_SEPARATOR);

                // End of stream on the first read leaves line null, so hasLine is false. After
                // earlier lines, the buffered text below replaces the null.
                if(licenseLine == null)
                {
                    // at the end of the stream
                    line = null;
                    rawLine = null;
                    break;
                }

                // the type of the line just read
                int thisLineType = this.classifier.indexOf(licenseLine);

                boolean lineIsAComment = false;
                if(thisLineType == 0)
                    lineIsAComment = true;

                // at the end of a continuation
                if(resume && !lineIsAComment)
                {
                    // restores the position of this LineNumberReader to 
                    //  the position that it was last marked
                    reader.reset();
                    break;
                }

                // an empty line ends this
                if(resume && (licenseLine.trim()).length() == 0)
                {
                    reader.reset();
                    break;
                }

                //  not yet at first line
                // AND this line is a comment
                if(!resume && lineIsAComment)
                {
                    // get here at the first line
                    lineType = thisLineType;
                    sbuffer.append(licenseLine);
                    sbuffer_raw.append(licenseLineWithSeparator);
                    break;
                }
                else if(thisLineType == 8)
                {
                    // a line of type 8 is always a record of its own
                    lineType = thisLineType;
                    sbuffer.append(licenseLine);
                    sbuffer_raw.append(licenseLineWithSeparator);
                    break;
                }
                else
                {
                    // the "normal", non-comment line

                    // remembers the type
                    if(!resume)
                    {
                        lineType = thisLineType;
                        resume = true;
                    }

                    // reads a line
                    String actualLicenseLine = licenseLine.trim();

                    // continuation character is backslash (\)
                    // if last char is backslash, remove it
                    // then add to this canonical string buffer
                    if(actualLicenseLine.endsWith("\\"))
                        actualLicenseLine = (actualLicenseLine.substring(0, actualLicenseLine.length() -1)).trim();

                    // first " " is a separator from the previous line
                    sbuffer.append(" " + actualLicenseLine);
                    // raw line, no modifications, keeps same line nums
                    sbuffer_raw.append(licenseLineWithSeparator);
                }
            } while(true);

            if(sbuffer.length() > 0)
            {
                // if first char is " ", then trim, get rid of leading blank space
                line = new String(sbuffer).trim();

                // lines of type 0 and 8 are not tokenized
                if(lineType != 0 && lineType != 8)
                    tokens = splitLine(line);
            }

            if(sbuffer_raw.length() > 0)
                rawLine = new String(sbuffer_raw);


        }
        catch(Throwable throwable)
        {
            // IOException and other checked throwables pass through unwrapped.
            throw rethrow(throwable);
        }
    }

    protected final String getLine()
    {
        return line;
    }

    protected final String getRawLine()
    {
        return rawLine;
    }

    protected final int getLineNumber()
    {
        return lineNumber;
    }

    protected final int getType()
    {
        return lineType;
    }

    protected final String getFileName()
    {
        return fileName;
    }

    protected final boolean hasLine()
    {
        if(line != null)
            return true;
        else
            return false;
    }

    // splits the canonical line into tokens again
    protected final void tokenize()
    {
        tokens = splitLine(line);
    }

    protected final Vector getPositionalParameters()
    {
        return positionalParameters;
    }

    protected final Hashtable getKeywordParameters()
    {
        return keywordParameters;
    }

    protected final Hashtable getNoXerKeywordParameters()
    {
        return noXerKeywordParameters;
    }

    // every keyword of the record, recognized or not, in one table; empty when there is none
    protected final Hashtable getAllKeywords()
    {
        Hashtable all = new Hashtable();
        if(keywordParameters != null)
            all.putAll(keywordParameters);
        if(noXerKeywordParameters != null)
            all.putAll(noXerKeywordParameters);
        return all;
    }

    /**
     * Tokens before the first keyword become positional parameters. Each keyword then maps to the
     * token after "=", or to "" when another keyword or the end follows it. Tokens [a, b, port, =,
     * 27000] with {"port"} give positional [a, b] and {port=27000}. Repeated keywords overwrite
     * earlier values. Keys keep their case.
     */
    protected final void parseParameters(String optionTable[])
    {
        int keywords = findNextParameter(optionTable, 0);

        if(keywords == -1)
        {
            // cool, no keywords
            buildPositionalParameters(tokens == null ? 0 : tokens.size());

            // keywordParameters are blank
            return;
        }

        // OK, we have positional parameters and maybe even some keywords
        //  until the index of the keyword which begins the sequence of keywords
        buildPositionalParameters(keywords);


        keywordParameters= new Hashtable();
        noXerKeywordParameters = new Hashtable();

        int in = keywords;
        do
        {
            Hashtable paramTable;
            // A keyword found only by passing the positional limit goes to the noXer table.
            if(noXerPending != 0)
            {
                paramTable = noXerKeywordParameters;
                noXerPending = 0;
            }
            else
                paramTable = keywordParameters;

            // token after keyword
            String param = valueAfter(in);

            if(param == null)
            {
                paramTable.put(tokens.elementAt(in), "");
                // and we're done
                break;
            }

            // normal case is next token after keyword is equal sign
            if(param.equals("="))
            {
                // the token after the token after the keyword
                String next = valueAfter(in + 1);

                if(next == null)
                    // should not happen
                    throw new RuntimeException("bad tokens:\n" + toString());
                else
                {
                    // the value of the parameter
                    String stuff = LicenseFeature.collapseWhitespace(next, true);

                    // attach the keyword and its value to the keyword parms
                    paramTable.put(tokens.elementAt(in), stuff);
                }

                // skip the '=' and the value
                in += 2;
            }
            // next is keyword
            else
                paramTable.put(tokens.elementAt(in), "");
        }
        // next keyword
        while((in = findNextParameter(optionTable, in + 1)) != -1);


    }

    /**
     * Splits on whitespace and double quotes. Whitespace tokens are dropped. keyword=value becomes
     * three elements, keyword, "=", value. A token starting with "=" stays whole.
     */
    private static Vector splitLine(String line)
    {
        Vector vec = new Vector();
        String delimiters = " \"\t\r\n\f";
        String quotedDelimiters = "\"\\";
        StringTokenizer st = new StringTokenizer(line, delimiters, true);

        // index of the last keyword=value token
        int quote_test = -2;
        // will be incremented with each token
        int token_count = -1;

        do
        {
            // not done yet if it has more tokens left
            if(!st.hasMoreTokens())
                break;
            // going through tokens and putting them into 'vec' (vector)

            token_count++;

            // nextToken(String) changes the tokenizer's delimiters for later calls, so the outer
            // set is passed again after a quoted section has switched it.
            String grabbedtoken = st.nextToken(delimiters);

            // is a delimiter (whitespace or quote)
            if(isInSet(grabbedtoken, delimiters))
            {
                if(grabbedtoken.equals("\""))
                {
                    // a quote right after 'keyword=' replaces the empty
                    // value that was added for that keyword
                    if(token_count == quote_test + 1)
                        if(((String)vec.elementAt(vec.size() - 1)).equals(""))
                            vec.removeElementAt(vec.size() - 1);


                    StringBuffer stfullvalue = new StringBuffer();


                    // set when the closing quote is found
                    boolean end_of_quotes_found = false;


                    while(st.hasMoreTokens())
                    {
                        // Inside quotes only the quote and backslash split, so spaces stay in the
                        // value. \" yields a quote; a backslash before anything else is kept with
                        // that text.
                        String str2 = st.nextToken(quotedDelimiters);
                        if(isInSet(str2, quotedDelimiters))
                        {
                            if(!str2.equals("\\"))
                            {
                                vec.add(new String(stfullvalue));
                                end_of_quotes_found = true;
                                break;
                            }

                            // backslash: an escaped quote keeps only the quote
                            String s4 = st.nextToken(quotedDelimiters);
                            if(s4.equals("\""))
                            {
                                stfullvalue.append(s4);
                                continue;
                            }

                            stfullvalue.append(str2);
                            stfullvalue.append(s4);
                            continue;
                        }

                        stfullvalue.append(str2);
                    }

                    // An unclosed quote takes the rest of the line as the value.
                    if(!end_of_quotes_found)
                        vec.add(new String(stfullvalue));
                }
            }
            else
            // not a delimiter
            {
                int is_equals = grabbedtoken.indexOf('=');

                // whether the token includes a {, so looking for the first {
                int is_brace = grabbedtoken.indexOf('{');


                if(is_equals > 0)
                {
                    // keyword=value goes into the vector as keyword, "=", value
                    vec.add(grabbedtoken.substring(0, is_equals));
                    vec.add("=");

                    // checks to see whether there is a { right after (no whitespace)
                    if(is_brace == is_equals + 1)
                    {
                        // enclosed in braces; the text after the brace in this token starts the value
                        StringBuffer stfullvalue = new StringBuffer(grabbedtoken.substring(is_brace));
                        boolean doneReading = grabbedtoken.indexOf('}', is_brace) >= 0;
                        while(st.hasMoreTokens() && !doneReading)
                        {
                            String str3 = st.nextToken(delimiters);

                            stfullvalue.append(str3);

                            // a closing brace ends the value
                            if(str3.indexOf('}') >= 0)
                                doneReading = true;
                        }
                        vec.add(stfullvalue.toString());
                    }
                    else
                        vec.add(grabbedtoken.substring(is_equals + 1));

                    // this is position of the keyword=value token
                    quote_test = token_count;
                }
                else
                {
                    // not a delimiter and no equals
                    vec.add(grabbedtoken);
                }
            }
        } while(true);
        return vec;
    }


    private static boolean isInSet(String in, String set)
    {
        // indexOf = -1 if no instances of 'in' found, otherwise has index
        if(set.indexOf(in) != -1)
            return true;
        else
            return false;
    }

    // returns null in the infrequent case that nothing is after the keyword

    private String valueAfter(int keyword_index)
    {

        // if keyword index is at end of list, there is no value
        if(keyword_index + 1 >= tokens.size())
            return null;
        else
            return (String)tokens.elementAt(keyword_index + 1);
    }


    /**
     * Returns the index of the next keyword at or after in, or -1. Option names match ignoring
     * case, and index 1 never matches. For FEATURE and INCREMENT, any token from index 6 on counts
     * as a keyword, 7 for UPGRADE and 4 for PACKAGE. These limits count tokens, and "=" is a
     * token.
     */
    private int findNextParameter(String options[], int in)
    {
        int positionalLimit = 10000;
        if(tokens.size() > 0)
            if((((String)tokens.elementAt(0)).equals("FEATURE")) || (((String)tokens.elementAt(0)).equals("INCREMENT")))
                // FEATURE and INCREMENT lines have 6 positional fields
                positionalLimit = 6;
            else if(((String)tokens.elementAt(0)).equals("UPGRADE"))
                // line of UPGRADE can have 7 positional params
                positionalLimit = 7;
            else if(((String)tokens.elementAt(0)).equals("PACKAGE"))
                    // line of PACKAGE can have 4 positional params
                    positionalLimit = 4;


        // look for the next keyword from 'in' on
        if(options != null && in < tokens.size())
        {
            do
            {
                if(in >= tokens.size())
                    break;
                for(int i = 0; i < options.length; i++)
                {
                    // if this token is same as the inputted option;
                    // the token at index 1 is never a keyword
                    if(!((String)tokens.elementAt(in)).equalsIgnoreCase(options[i]) || in == 1)
                        continue;
                    return in;
                }

                // beyond positional parameter limit the field is
                // considered a keyword
                if(in >= positionalLimit)
                {
                    String hostid = (String)tokens.elementAt(in);

                    // if hostid =12 or 20 hex digits, it might be a hostid
                    if((hostid.length() == 12 || hostid.length() == 20) && hostid.matches("^[0-9a-fA-F]+$"))
                    {
                        // this is a HOSTID, not keyword; at the end of the line no keyword follows it
                        noXerPending = 0;
                        return in + 1 < tokens.size() ? in + 1 : -1;
                    }

                    noXerPending = 1;
                    return in;
                }

                in++;
            } while(true);
        }

        return -1;
    }

    // collects the first numParameters tokens as positional parameters,
    // joining keyword, "=", value into keyword=value
    private void buildPositionalParameters(int numParameters)
    {

        positionalParameters = new Vector();

        for(int i = 0; i < numParameters;)
        {
            String nextParam = (String)tokens.elementAt(i);
            // next token exists
            if(tokens.size() > i + 1)
            {
                // token after this token is equals
                if(((String)tokens.elementAt(i + 1)).equals("=") && tokens.size() > i + 2)
                {
                    nextParam = nextParam + "=" + (String)tokens.elementAt(i + 2);
                    // i = i + 3 (the token after the value)
                    i += 3;
                }
                else
                {
                    // next token is not "="
                    // next token
                    i++;
                }
            }
            else
            {
                // no more tokens
                i++;
            }

            String stuff = LicenseFeature.collapseWhitespace(nextParam, true);
            positionalParameters.add(stuff);
        }
    }

    @Override
    public String toString()
    {
        return "LicenseLine{\n" +
            "line=" + line + "\n" +
            "tokens=" + formatVector(tokens) + "\n" +
            "lineNumber=" + lineNumber + "\n" +
            "filename=" + (fileName == null ? "null" : fileName) + "\n" +
            "type=" + classifier.getKey() + "\n" +
            "positionalParameters=" + (positionalParameters == null ? "none" : formatVector(positionalParameters)) + "\n" + 
            "keywordParameters=" + (keywordParameters == null ? "none" : keywordParameters.toString()) +
            "noXerKeywordParameters=" + (noXerKeywordParameters == null ? "none" : noXerKeywordParameters.toString()) +
            "\n}";
    }

    // one indented line per element, or "none"
    private static String formatVector(Vector vec)
    {
        if(vec == null || vec.size() == 0)
            return "none";

        StringBuffer ret_value = new StringBuffer();
        for(int i = 0; i < vec.size(); i++)
            ret_value.append("  " + (String)vec.elementAt(i) + "\n");

        return new String(ret_value);
    }

    /**
     * Generic erasure makes the cast unchecked, so t is thrown as is, checked or not. The declared
     * return is never reached.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }
}
