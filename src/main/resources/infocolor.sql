CREATE TABLE IF NOT EXISTS infocolor (
	Hcode BIGINT,
	Lcode BIGINT,
	Time DATETIME,
	Data LONGTEXT,
	PRIMARY KEY (Hcode, Lcode)
);
