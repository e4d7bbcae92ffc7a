// Stand-in for the Testin analytics SDK's configuration (cn.testin.analysis.data.TestinDataConfig).
package cn.testin.analysis.data;

public class TestinDataConfig {
    public boolean crash, anr, logCat, userSteps;

    public TestinDataConfig collectCrash(boolean on) {
        crash = on;
        return this;
    }

    public TestinDataConfig collectANR(boolean on) {
        anr = on;
        return this;
    }

    public TestinDataConfig collectLogCat(boolean on) {
        logCat = on;
        return this;
    }

    public TestinDataConfig collectUserSteps(boolean on) {
        userSteps = on;
        return this;
    }
}
