/*
 * Drains an input stream on its own thread and logs all it read as one info entry tagged with the
 * type label. Any read failure is logged, not rethrown.
 */
package com.quavora.manager.service.version;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OutputProcessor extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(OutputProcessor.class);
    private String type;
    private InputStream input;
    private Charset charset;

    public OutputProcessor(InputStream input, String type, Charset charset) {
        this.input = input;
        this.type = type;
        this.charset = charset;


        // With no charset given, Windows falls back to GB2312 and other systems to UTF-8.
        if (null == this.charset) {
            if (SystemUtils.IS_OS_WINDOWS) {
                this.charset = Charset.forName("gb2312");

            } else {
                this.charset = Charsets.UTF_8;

            }
        }




    }

    @Override
    public void run() {

        try {

            InputStreamReader reader = new InputStreamReader(input, charset);
            BufferedReader br = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with no separator, and
                // nothing is logged until the stream ends.
                builder.append(line);
            }
            logger.info("{}类型返回值：{}", this.type, builder.toString());

        } catch (Exception e) {
            logger.error("读取{}类型返回值发生异常：", this.type, e);
        }
    }


}
