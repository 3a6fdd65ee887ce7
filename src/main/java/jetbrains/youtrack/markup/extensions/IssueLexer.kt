/*
 * Splits text into tokens with a serialized ANTLR state machine, so that issue IDs can be found in
 * plain text. The companion object deserializes the machine once and builds one DFA per decision.
 * Every lexer instance shares those DFAs and one prediction-context cache through its
 * LexerATNSimulator. Token names come from a vocabulary of symbolic names. The companion's
 * initializers rely on running in the order they are written.
 */
package jetbrains.youtrack.markup.extensions

import org.antlr.v4.runtime.CharStream
import org.antlr.v4.runtime.Lexer
import org.antlr.v4.runtime.RuntimeMetaData
import org.antlr.v4.runtime.Vocabulary
import org.antlr.v4.runtime.VocabularyImpl
import org.antlr.v4.runtime.atn.ATN
import org.antlr.v4.runtime.atn.ATNDeserializer
import org.antlr.v4.runtime.atn.LexerATNSimulator
import org.antlr.v4.runtime.atn.PredictionContextCache
import org.antlr.v4.runtime.dfa.DFA

/**
 * Each instance wraps one input stream, and callers read tokens with nextToken until the type is
 * -1, ANTLR's end-of-file.
 */
class IssueLexer(input: CharStream) : Lexer(input) {

    companion object {
        /**
         * Assigned in the init block below, once _ATN exists; it is shared by every instance, so
         * DFA states learned on one input are reused on the next.
         */
        protected val _decisionToDFA: Array<DFA?>
        protected val _sharedContextCache: PredictionContextCache = PredictionContextCache()
        /**
         * Must equal the index of "ISSUE_ID" in _SYMBOLIC_NAMES, because token types index the
         * vocabulary.
         */
        val ISSUE_ID = 1
        private val _LITERAL_NAMES: Array<String?> = arrayOf<String?>()
        /**
         * Index 0 is null because ANTLR token type 0 is invalid, and types 1 to 6 map to these
         * names in order; the literal names are empty, so every display name comes from this
         * array.
         */
        private val _SYMBOLIC_NAMES: Array<String?> = arrayOf(null, "ISSUE_ID", "PROJECT_ID", "DASH", "ISSUE_NUMBER", "OTHER_SYMBOL", "WS")
        val VOCABULARY: Vocabulary = VocabularyImpl(_LITERAL_NAMES, _SYMBOLIC_NAMES)

        init {
            // Checks the ANTLR runtime against version 4.5 when the companion loads.
            RuntimeMetaData.checkVersion("4.5", "4.5")
        }

        @Deprecated("Use {@link #VOCABULARY} instead.")
        val tokenNames: Array<String?> = arrayOfNulls(_SYMBOLIC_NAMES.size)

        /**
         * Sized by the symbolic names, so index equals token type. Example: index 0 has no name
         * and becomes "<INVALID>"; index 1 becomes "ISSUE_ID".
         */
        init {
            // display name of each token: literal name, else symbolic name, else "<INVALID>"
            for (i in tokenNames.indices) {
                tokenNames[i] = VOCABULARY.getLiteralName(i)
                if (tokenNames[i] == null) {
                    tokenNames[i] = VOCABULARY.getSymbolicName(i)
                }
                if (tokenNames[i] == null) {
                    tokenNames[i] = "<INVALID>"
                }
            }
        }

        /**
         * Must not be edited by hand, because ATNDeserializer parses it below into the lexer's
         * state machine.
         */
        val _serializedATN: String = "\u0003\u0430\ud6d1\u8206\uad2d\u4417\uaef1\u8d80\uaadd\u0002\b,\b\u0001\u0004" +
                "\u0002\t\u0002\u0004\u0003\t\u0003\u0004\u0004\t\u0004\u0004\u0005\t\u0005\u0004\u0006\t\u0006\u0004" +
                "\u0007\t\u0007\u0003\u0002\u0006\u0002\u0011\n\u0002\r\u0002\u000e\u0002\u0012\u0003\u0002\u0003\u0002" +
                "\u0006\u0002\u0017\n\u0002\r\u0002\u000e\u0002\u0018\u0003\u0003\u0006\u0003\u001c\n\u0003\r\u0003" +
                "\u000e\u0003\u001d\u0003\u0004\u0003\u0004\u0003\u0005\u0006\u0005#\n\u0005\r\u0005\u000e\u0005$" +
                "\u0003\u0006\u0003\u0006\u0003\u0007\u0003\u0007\u0003\u0007\u0003\u0007\u0002\u0002\b\u0003\u0003" +
                "\u0005\u0004\u0007\u0005\t\u0006\u000b\u0007\r\b\u0003\u0002\u0007\u0006\u00022;C\\aac|\u0003\u0002" +
                "//\u0003\u00022;\u0007\u0002//2;C\\aac|\u0005\u0002\u000b\u000c\u000f\u000f\"\"/\u0002\u0003\u0003" +
                "\u0002\u0002\u0002\u0002\u0005\u0003\u0002\u0002\u0002\u0002\u0007\u0003\u0002\u0002\u0002\u0002" +
                "\t\u0003\u0002\u0002\u0002\u0002\u000b\u0003\u0002\u0002\u0002\u0002\r\u0003\u0002\u0002\u0002\u0003" +
                "\u0010\u0003\u0002\u0002\u0002\u0005\u001b\u0003\u0002\u0002\u0002\u0007\u001f\u0003\u0002\u0002" +
                "\u0002\t\"\u0003\u0002\u0002\u0002\u000b&\u0003\u0002\u0002\u0002\r(\u0003\u0002\u0002\u0002\u000f" +
                "\u0011\t\u0002\u0002\u0002\u0010\u000f\u0003\u0002\u0002\u0002\u0011\u0012\u0003\u0002\u0002\u0002" +
                "\u0012\u0010\u0003\u0002\u0002\u0002\u0012\u0013\u0003\u0002\u0002\u0002\u0013\u0014\u0003\u0002\u0002" +
                "\u0002\u0014\u0016\t\u0003\u0002\u0002\u0015\u0017\t\u0004\u0002\u0002\u0016\u0015\u0003\u0002\u0002" +
                "\u0002\u0017\u0018\u0003\u0002\u0002\u0002\u0018\u0016\u0003\u0002\u0002\u0002\u0018\u0019\u0003\u0002" +
                "\u0002\u0002\u0019\u0004\u0003\u0002\u0002\u0002\u001a\u001c\t\u0002\u0002\u0002\u001b\u001a\u0003" +
                "\u0002\u0002\u0002\u001c\u001d\u0003\u0002\u0002\u0002\u001d\u001b\u0003\u0002\u0002\u0002\u001d" +
                "\u001e\u0003\u0002\u0002\u0002\u001e\u0006\u0003\u0002\u0002\u0002\u001f \t\u0003\u0002\u0002 " +
                "\b\u0003\u0002\u0002\u0002!#\t\u0004\u0002\u0002\"!\u0003\u0002\u0002\u0002#$\u0003\u0002\u0002" +
                "\u0002$\"\u0003\u0002\u0002\u0002$%\u0003\u0002\u0002\u0002%\n\u0003\u0002\u0002\u0002&\'\n\u0005" +
                "\u0002\u0002\'\u000c\u0003\u0002\u0002\u0002()\t\u0006\u0002\u0002)*\u0003\u0002\u0002\u0002*+\b" +
                "\u0007\u0002\u0002+\u000e\u0003\u0002\u0002\u0002\u0007\u0002\u0012\u0018\u001d$\u0003\b\u0002" +
                "\u0002"
        /**
         * Parsed once per class load; it must come after _serializedATN, since companion
         * properties initialize in textual order.
         */
        val _ATN = ATNDeserializer().deserialize(_serializedATN.toCharArray())

        init {
            // One DFA per decision state of the machine, with decision i at index i.
            _decisionToDFA = arrayOfNulls<DFA>(_ATN.getNumberOfDecisions())
            for (i in 0 until _ATN.getNumberOfDecisions()) {
                _decisionToDFA[i] = DFA(_ATN.getDecisionState(i), i)
            }
        }
    }

    init {
        // Lexing runs through this simulator, which fills the shared DFAs as inputs are read.
        _interp = LexerATNSimulator(this, _ATN, _decisionToDFA, _sharedContextCache)
    }

    override fun getGrammarFileName(): String {
        return "Issue.g4"
    }

    override fun getRuleNames(): Array<String> {
        // one rule per token type, named by the token it makes
        return _ATN.ruleToTokenType.map { VOCABULARY.getDisplayName(it) }.toTypedArray()
    }

    override fun getSerializedATN(): String {
        return _serializedATN
    }

    override fun getModeNames(): Array<String> {
        // The lexer has a single mode, so every token comes from the default mode.
        return arrayOf("DEFAULT_MODE")
    }

    override fun getATN(): ATN {
        return _ATN
    }

    /**
     * The same shared vocabulary also supplies getRuleNames and tokenNames.
     */
    override fun getVocabulary(): Vocabulary {
        return VOCABULARY
    }

    @Deprecated("")
    override fun getTokenNames(): Array<String?> {
        return tokenNames
    }
}
