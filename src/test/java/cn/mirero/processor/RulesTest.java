package cn.mirero.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import cn.mirero.support.PayParams;

/**
 * The rules the screens rest on: login input, the JSON sent to the server, the merchant's params.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void loginTypeMobileAndEmailRules() {
        assertEquals("1", InputValidator.getLoginType("13800138000"));
        assertEquals("2", InputValidator.getLoginType("zhang@example.com"));
        assertEquals("3", InputValidator.getLoginType("zhangsan"));
        assertEquals("3", InputValidator.getLoginType("138a"));

        assertTrue(InputValidator.isMobile("13800138000"));
        assertFalse(InputValidator.isMobile("23800138000"));
        assertTrue(InputValidator.isEmail("zhang@example.com"));
        assertFalse(InputValidator.isEmail("zhang@example"));
    }

    @Test
    public void toJsonEscapesQuotesBackslashesAndControlCharacters() {
        assertEquals("{\"s\":\"a\\\"b\\\\c\"}", JsonUtils.toJson(Collections.<String, Object>singletonMap("s", "a\"b\\c")));
        assertEquals("{\"s\":\"a\\u000ab\\u0009\"}", JsonUtils.toJson(Collections.<String, Object>singletonMap("s", "a\nb\t")));
    }

    @Test
    public void parseParamsChecksRequiredFields() {
        PayParams params = PayParams.getInstance(null);
        assertNull(params.parseParams("s_mer_no=M1&s_goods_name=书&s_amount=1250&s_mer_order_date=20261215&s_period=1"
                + "&s_period_unit=D&s_callback_url=http://m/cb&s_notify_url=nt&s_serial_number=journalno=J1"));
        assertEquals(12.5, params.getTotalAmount(), 0);
        assertEquals("journalno=J1", params.getSerialNumber());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String before = format.format(new Date());
        Object time = params.buildLoginParams("P1", "13800138000", "1", "654321").get("s_mer_time");
        assertTrue(time.equals(before) || time.equals(format.format(new Date())));
        assertEquals("m_notify_url 为空", params.parseParams("s_mer_no=M1&s_goods_name=书&s_amount=1250"
                + "&s_mer_order_date=20261215&s_period=1&s_period_unit=D&s_callback_url=cb&s_serial_number=S1"));
        PayParams.clear();
    }
}
