package ca.elvenix.SmartBus.server;

import java.util.List;

import lombok.Data;

/**
 * Answer of getQuestions: the help questions of one app type.
 */
@Data
public class HelpResponse {

    private String message;
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    private List<ResultBean> result;

    @Data
    public static class ResultBean {
        private String question;
        private String answer;
    }
}
