/*
 * Immutable record of one service visit: the constructor sets all four strings once and only
 * getters read them.
 */
package meltatro.myospaz.meltatro.pojo;

/**
 * One service record: the model serviced, its date, what was done and what it cost.
 */
public class HistoryPojo {
    /**
     * Date and amount stay text as given; nothing parses them or rejects null.
     */
    private String model, date, details, amount;

    public HistoryPojo(String model, String date, String details, String amount) {
        this.model = model;
        this.date = date;
        this.details = details;
        this.amount = amount;
    }

    public String getModel() {
        return model;
    }

    public String getDate() {
        return date;
    }

    public String getDetails() {
        return details;
    }

    public String getAmount() {
        return amount;
    }
}
