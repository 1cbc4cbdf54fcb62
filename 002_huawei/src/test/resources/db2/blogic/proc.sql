CREATE OR REPLACE PROCEDURE app.upd_tenure (IN p_id INTEGER)
LANGUAGE SQL
BEGIN
    DECLARE v_days INTEGER DEFAULT 0;
    SELECT DAYS(hired) INTO v_days FROM app.emp WHERE id = p_id;
    IF v_days > 0 THEN
        DELETE FROM app.emp_log WHERE id = p_id;
    END IF;
END;
/
