/*
 * Groups performance-monitoring string constants into two nested holders: Tag, which names the
 * source as a native application or a webview, and App, which names app-level timing metrics. Each
 * holder has a private constructor and one INSTANCE.
 */
package com.prinevo.infra.apm.internal.data.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 性能监控模型的一些常量
 */
public final class ApmPerfEnum {

    public static final class Tag {
        public static final Tag INSTANCE = new Tag();

        private Tag() {
            super();
        }

        /**
         * 表示原生应用
         */
        public static final String APPLICATION = "application";

        /**
         * 表示h5
         */
        public static final String WEBVIEW = "webview";

        /**
         * Source-retention marker annotation with no members, so it is dropped at compile time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Key {
        }


    }

    public static final class App {
        public static final App INSTANCE = new App();

        private App() {
            super();
        }

        /**
         * Application创建总耗时
         */
        public static final String CREATE_TOTAL_TIME = "AppCreateTotalTime";

        /**
         * 第一个Activity的Resume时间(耗时)
         */
        public static final String ACTIVITY_FIRST_RESUME_TIME = "ActivityFirstResumeTime";

        @Retention(RetentionPolicy.SOURCE)
        public @interface Key {
        }


    }

}
