package com.elvalio.itelmobiledialer.topup;

/**
 * Writes the top-up screens' requests on the connection, one line each: the command, the
 * session's token and the fields, split by tabs. The replies come back through the connection.
 */
final class TopUpRequestSender {

    private TopUpRequestSender() {
    }

    /** Asks for the number options, operators and amounts of the subscriber's number. */
    static void send(String token, String subscriberNumber) {
        write("NUMBER", token, subscriberNumber);
    }

    /** Asks to top up the composed number with a number option. */
    static void send(String token, String number, String numberOption) {
        write("SELECT", token, number, numberOption);
    }

    /** Asks to top up with an operator and an amount option, or the typed amount when one is typed. */
    static void send(String token, String typedAmount, String operator, String amountOption) {
        write("TOPUP", token, typedAmount, operator, amountOption);
    }

    /** Confirms the detailed top-up. */
    static void send(String token, String operator, String amount, long code) {
        write("CONFIRM", token, operator, amount, String.valueOf(code));
    }

    /** Asks for the state of the logged top-ups. */
    static void send(String token, long[] ids, String subscriberNumber) {
        StringBuilder list = new StringBuilder();
        for (long id : ids) {
            list.append(list.length() > 0 ? "," : "").append(id);
        }
        write("STATE", token, subscriberNumber, list.toString());
    }

    private static void write(String... fields) {
        ConnectionHolder.get().write(String.join("\t", fields));
    }
}
